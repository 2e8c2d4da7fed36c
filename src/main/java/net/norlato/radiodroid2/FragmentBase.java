/*
 * Abstract fragment base that requires each subclass to implement DownloadFinished.
 */
package net.norlato.radiodroid2;

import androidx.fragment.app.Fragment;

public abstract class FragmentBase extends Fragment {

    protected abstract void DownloadFinished();
}
