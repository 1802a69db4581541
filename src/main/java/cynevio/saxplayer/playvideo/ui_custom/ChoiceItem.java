package cynevio.saxplayer.playvideo.ui_custom;

/**
 * One entry of the theme colour list: the colour resource it shows and the id saved as the
 * choice when it is tapped.
 */
public class ChoiceItem {
    private final int colorRes;
    private final int choiceId;

    public ChoiceItem(int colorRes, int choiceId) {
        this.colorRes = colorRes;
        this.choiceId = choiceId;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getChoiceId() {
        return choiceId;
    }
}
