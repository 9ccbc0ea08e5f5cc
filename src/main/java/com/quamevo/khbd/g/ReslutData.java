package com.quamevo.khbd.g;

import com.android.billingclient.api.Purchase;

/**
 * A purchase waiting for server verification, with how often it was sent and the retry limit.
 */
public class ReslutData {
    private Purchase purchase;
    /**
     * count is the number of sends so far. The tests expect five sends of an unverified purchase
     * before it is reported.
     */
    private int count;
    private int maxCount;

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
