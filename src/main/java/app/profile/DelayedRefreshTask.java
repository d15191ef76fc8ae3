/*
 * Runnable that, when run, refreshes the status of the holder's fragment through
 * NewClientsFragment.refreshStatus.
 */
package app.profile;

public class DelayedRefreshTask implements Runnable {

  public final NewClientsFragment.RefreshHolder holder;

  public DelayedRefreshTask(NewClientsFragment.RefreshHolder holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    NewClientsFragment.refreshStatus(holder.fragment);
  }
}
