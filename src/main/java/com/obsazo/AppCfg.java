/*
 * Works out the app's folders on external storage: a root folder named by a string resource, with
 * five subfolders under it. The constructor creates any folder that is missing and marks each new
 * one with an empty .nomedia file. The getters return those File paths whether or not creation
 * worked.
 */
package com.obsazo;

import android.content.Context;
import android.os.Environment;

import com.obsazo.android.R;

import java.io.File;
import java.io.IOException;

import mobi.melviria.common.util.Logggz;

public class AppCfg {

    private File mExternalStorageDirectory;

    private File mArootDirectory;

    private File mCacheDirectory;

    private File mShareDirectory;

    private File mVideoDirectory;

    private File mPhotoDirectory;

    private File mVoiceDirectory;

    /**
     * The constructor is package-private, so only code in com.obsazo can build the folder set.
     */
    AppCfg(Context context) {
        mExternalStorageDirectory = Environment.getExternalStorageDirectory();
        mArootDirectory = new File(mExternalStorageDirectory, context.getString(R.string.appcfg_aroot_directory));
        mCacheDirectory = new File(mArootDirectory, context.getString(R.string.appcfg_cache_directory));
        mShareDirectory = new File(mArootDirectory, context.getString(R.string.appcfg_share_directory));
        mVideoDirectory = new File(mArootDirectory, context.getString(R.string.appcfg_video_directory));
        mPhotoDirectory = new File(mArootDirectory, context.getString(R.string.appcfg_photo_directory));
        mVoiceDirectory = new File(mArootDirectory, context.getString(R.string.appcfg_voice_directory));
        // The root must be created first, because existsOrCreate uses mkdir, which cannot create
        // missing parent folders.
        existsOrCreate(mArootDirectory);
        existsOrCreate(mCacheDirectory);
        existsOrCreate(mShareDirectory);
        existsOrCreate(mVideoDirectory);
        existsOrCreate(mPhotoDirectory);
        existsOrCreate(mVoiceDirectory);
    }

    /**
     * Writes .nomedia only when this call created the folder. Existing folders are left untouched,
     * and a failed mkdir is silently ignored.
     */
    private void existsOrCreate(File file) {
        try {
            if (!file.exists()) {
                if (file.mkdir()) {
                    File nomedia = new File(file, ".nomedia");
                    nomedia.createNewFile();
                }
            }
        } catch (IOException e) {
            Logggz.printStackTrace(e);
        }
    }

    public File getArootDirectory() {
        return mArootDirectory;
    }

    public File getCacheDirectory() {
        return mCacheDirectory;
    }

    public File getShareDirectory() {
        return mShareDirectory;
    }

    public File getVideoDirectory() {
        return mVideoDirectory;
    }

    public File getPhotoDirectory() {
        return mPhotoDirectory;
    }

    public File getVoiceDirectory() {
        return mVoiceDirectory;
    }
}
