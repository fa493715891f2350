// Stand-in for the FFmpeg natives' Java entry (com.media.ffmpeg.FFMpeg, whose native libraries
// cannot be had). Making one loads nothing; FFMpegEncoder's own native method stays unlinked.
package com.media.ffmpeg;

public class FFMpeg {
}
