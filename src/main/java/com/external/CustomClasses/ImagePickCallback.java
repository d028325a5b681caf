/*
 * Receives the output file path prepared before a picker app starts.
 */
package com.external.CustomClasses;

public interface ImagePickCallback {
    public void onImagePicked(String imagePath);
}
