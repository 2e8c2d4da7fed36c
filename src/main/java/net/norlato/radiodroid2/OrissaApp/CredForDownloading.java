package net.norlato.radiodroid2.OrissaApp;

/**
 * One child of DownloadingPin/credentials. The database fills pin through the no-argument
 * constructor.
 */
public class CredForDownloading {
    String pin;

    public String getPin() {
        return pin;
    }
}
