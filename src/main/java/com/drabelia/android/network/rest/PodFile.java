package com.drabelia.android.network.rest;

import retrofit.mime.TypedByteArray;

/**
 * The proof-of-delivery image as a multipart part, with the file name the server stores it under.
 */
public class PodFile extends TypedByteArray {
    private final String fileName;

    public PodFile(String mimeType, byte[] bytes, String fileName) {
        super(mimeType, bytes);
        this.fileName = fileName;
    }

    @Override
    public String fileName() {
        return fileName;
    }
}
