package com.hihonor.mcs.fitness.health.datastore;

import java.util.List;

/**
 * The ids the Health service gave the inserted data, in order.
 */
public class InsertResponse {
    private List<String> idsList;

    public List<String> getIdsList() {
        return idsList;
    }

    public void setIdsList(List<String> idsList) {
        this.idsList = idsList;
    }
}
