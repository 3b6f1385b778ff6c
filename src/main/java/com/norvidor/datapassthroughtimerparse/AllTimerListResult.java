package com.norvidor.datapassthroughtimerparse;

import java.util.ArrayList;

/**
 * The tasks a Wi-Fi module reports for its timer list query.
 */
public class AllTimerListResult {
    private ArrayList<PeriodInfo> periodList = new ArrayList<PeriodInfo>();

    public ArrayList<PeriodInfo> getPeriodList() {
        return periodList;
    }
}
