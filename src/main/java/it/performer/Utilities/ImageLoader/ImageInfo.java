/*
 * Describes one image request: the key, the type and the miniature flag, plus the optional resize
 * and recompression settings used after download. The id built from these serves as both the
 * memory cache key and the disk file name. When parcelled, imageUrl and listener are not written,
 * so a copy read back has them null. Enums are written by name, with an empty string standing for
 * null.
 */
package it.performer.Utilities.ImageLoader;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
    public String id = null;
    public String kp = null;
    public String imageUrl = null;
    public ImageType imageType = null;
    /**
     * -1 means no size was set. Width and height are read only when transform is true.
     */
    public int width = -1;
    public int height = -1;
    /**
     * Passed with format to Bitmap.compress when transform is true.
     */
    public int quality = 100;
    public boolean miniature = false;
    /**
     * When true, downloaded bytes are scaled to width/height and re-encoded before they are
     * stored.
     */
    public boolean transform = false;
    public android.graphics.Bitmap.CompressFormat format;
    public ImageLoaderListener listener = null;

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public ImageInfo() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    private ImageInfo(Parcel in) {
        id = in.readString();
        kp = in.readString();
        try{
            // An empty string, written for a null type, makes valueOf throw
            // IllegalArgumentException, so the type comes back as null.
            imageType = ImageType.valueOf(in.readString());
        }catch (IllegalArgumentException e){
            imageType = null;
        }

        try{
            format = android.graphics.Bitmap.CompressFormat.valueOf(in.readString());
        }catch (IllegalArgumentException e){
            format = null;
        }

        width = in.readInt();
        height = in.readInt();
        quality = in.readInt();
        miniature = in.readInt() != 0;
        transform = in.readInt() != 0;
    }

    public ImageInfo(String kp, ImageType imageType, boolean miniature) {
        // For example, kp "42", TypeProdotti and true give "Image_prodotti_42_true".
        this.id = "Image_"+imageType.value()+"_"+kp+"_"+miniature;
        this.kp = kp;
        this.imageType = imageType;
        this.miniature = miniature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.kp);
        dest.writeString(this.imageType == null? "" : this.imageType.name());
        dest.writeString(this.format == null? "" : this.format.name());
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.quality);
        dest.writeInt(this.miniature? 1 : 0);
        dest.writeInt(this.transform ? 1 : 0);
    }

}
