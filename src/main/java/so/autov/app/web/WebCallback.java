package so.autov.app.web;

/**
 * Receives the page events of a WebController
 */
public interface WebCallback {

    void onProgressDone();

    void onProgressChanged(int i);

    void onTitleReceived(String title);

    void onPageFinished();

    void onPageChanged();
}
