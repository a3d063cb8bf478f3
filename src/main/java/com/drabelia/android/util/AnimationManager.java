/*
 * A singleton, created eagerly when the class loads, that reads a text asset from the
 * application's assets into a String. The instance is reached through getInstance, because the
 * constructor is private.
 */
package com.drabelia.android.util;

import com.drabelia.android.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AnimationManager {
    private static final AnimationManager instance = new AnimationManager();
    private static final String TAG = "AnimationManager";

    public static AnimationManager getInstance() {
        return instance;
    }

    private AnimationManager() {

    }

    /**
     * Reads the asset line by line, logging each line and appending it with "\n", so the result
     * ends with a newline even if the file does not. If an IOException occurs, it returns whatever
     * was read before the failure, which may be an empty string.
     */
    private String getJSON(String filePath) {
        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            inputStream = App.get().getApplicationContext().getAssets().open(
                    filePath);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                VWLog.i(TAG, line);
                builder.append(line).append("\n");
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the stream and the reader are closed, each in its own try, so a failure closing
            // one does not stop the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }
}
