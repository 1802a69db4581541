package cynevio.saxplayer.playvideo.ads;

/**
 * One sponsored app from the sponsor list: its name, logo address and package name.
 */
public class AppInfo {
    private String name;
    private String logo;
    private String packageName;

    public String getName() {
        return this.name;
    }

    public void setAppName(String name) {
        this.name = name;
    }

    /**
     * The logo's address, as the server sent it; AppListAdapter loads it with Glide.
     */
    public String getLogo() {
        return this.logo;
    }

    public void setAppLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The store id that a tap on the app opens.
     */
    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
