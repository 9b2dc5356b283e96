package app.joy.setnewringtones.model;

/**
 * One row of a song list: the song's URL, whether it is the row playing, and whether its download
 * is running.
 */
public class FeatureModel {
    public String url;
    public boolean playing;
    public boolean loading;

    public FeatureModel(String url, boolean playing, boolean loading) {
        this.url = url;
        this.playing = playing;
        this.loading = loading;
    }
}
