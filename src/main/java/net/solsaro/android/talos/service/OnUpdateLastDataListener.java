/*
 * Callback through which UpdateLastDataService passes the raw Data string of each successful
 * response.
 */
package net.solsaro.android.talos.service;

public interface OnUpdateLastDataListener {
    void OnUpdateLastData(String lastData);
}
