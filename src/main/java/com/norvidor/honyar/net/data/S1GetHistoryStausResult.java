/*
 * Wraps a list of sensor history records on top of the base result fields. The list has no initial
 * value, so a caller needs a null check before iterating.
 */
package com.norvidor.honyar.net.data;

import java.util.List;

public class S1GetHistoryStausResult extends HttpBaseResult {
    private List<S1SensorHistoryInfoResult> list;

    public List<S1SensorHistoryInfoResult> getList() {
        return list;
    }

    public void setList(List<S1SensorHistoryInfoResult> list) {
        this.list = list;
    }

}
