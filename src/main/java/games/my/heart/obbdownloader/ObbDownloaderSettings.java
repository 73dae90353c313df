package games.my.heart.obbdownloader;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views from the caller's inflated layout through which ObbDownloaderProxy shows the download.
 */
public class ObbDownloaderSettings {
    public Button PauseButton;
    public TextView StatusText;
    public ProgressBar ProgressBar;
    /** The cellular prompt: holds MobileInfo, WifiButton and CellButton. */
    public View CellMessage;
    public Button WifiButton;
    public Button CellButton;
    public TextView MobileInfo;
}
