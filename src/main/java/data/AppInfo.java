/*
 * Plain mutable holder for one app entry: an image resource id, a package name and an image URL,
 * each read and written through its own getter and setter with no checks.
 */
package data;

public class AppInfo {

    private int imageRes;
    private String packageName;
    private String imageUrl;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
