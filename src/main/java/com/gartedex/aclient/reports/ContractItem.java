package com.gartedex.aclient.reports;

/**
 * One entry of the debt report's contract spinner: a client contract (client_contracts), or the
 * "all contracts" entry with an empty id.
 */
class ContractItem {

    final String id;
    final String name;

    ContractItem(DebtReportActivity activity, String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        // the spinner shows the contract name
        return name;
    }
}
