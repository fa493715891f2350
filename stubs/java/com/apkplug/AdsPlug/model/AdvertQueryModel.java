// Stand-in for the apkplug ad plug-in's AdvertQueryModel (not served anywhere): the answer to an
// ad query, read from its JSON by Gson. The app reads none of its fields.
package com.apkplug.AdsPlug.model;

public class AdvertQueryModel {
}
