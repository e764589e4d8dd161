// Stand-in for com.sromku.simple.fb.entities.Photo (Simple Facebook library): an image file with a caption.
package com.sromku.simple.fb.entities;

import java.io.File;

public class Photo {
    private final File image;
    private final String name;

    private Photo(File image, String name) {
        this.image = image;
        this.name = name;
    }

    public File getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private File image;
        private String name;

        /**
         * Only a file can be set here, while the library's builder also accepts a Bitmap.
         */
        public Builder setImage(File image) {
            this.image = image;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Photo build() {
            return new Photo(image, name);
        }
    }
}
