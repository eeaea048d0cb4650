/*
 * Works out three charge figures on the device from string inputs and keeps them next to the
 * matching three figures taken from a network response, so callers can check which pairs agree.
 * Inputs come in through the setters. setRate must come last, because it stores the rate and at
 * once runs computeCharges on the days saved by setDays. The total charge goes to
 * totalLocalAmount, the balance after the advance to collectedLocalAmount, and the waiver-based
 * amount to computedLocalAmount. The getMatched methods and allAmountsMatch compare each local
 * string with its network value, ignoring case, and isBalanceZero reads only the local results.
 */
package util;

import android.util.Log;

/**
 * Stores the charges computed locally next to the amounts returned by the network.
 */

public class AmountSummary {
    /**
     * Rounded total charge written by computeCharges; null until a computation succeeds.
     */
    private String totalLocalAmount;
    /**
     * Balance left after the advance, clamped at zero by computeCharges.
     */
    private String collectedLocalAmount;
    /**
     * Waiver-based amount from computeCharges, also clamped at zero.
     */
    private String computedLocalAmount;
    /**
     * The three network figures are set only from outside; while any one is null, its getMatched
     * method and allAmountsMatch report no match.
     */
    private String totalNetworkAmount;
    private String collectedNetworkAmount;
    private String computedNetworkAmount;
    //Input values
    private String maxAmount;
    /**
     * Raw advance from setAdvancePaid; computeCharges replaces it with the integer string returned
     * by AppUtils.parseRoundedInt.
     */
    private String advancePaid;
    private String chargePerDay;
    private String waiverAmount;
    /**
     * Holds the setDays value until a computation succeeds, then the charged day count, which is
     * the input plus one.
     */
    private String days;
    /**
     * The unmodified setDays value, read by setRate so that a repeated rate change does not add
     * another day.
     */
    private String inputDays;
    private String receipt;
    /**
     * True only when setWaiverAmount received a non-empty value other than "0".
     */
    private boolean waived;
    /**
     * Multiplier for the capped charge; null until setRate is called.
     */
    private Double rate;

    public AmountSummary() {

    }

    /**
     * Example, not waived: days "2", chargePerDay 100, maxAmount 250, rate 1.0, advance 50 gives
     * 100*3=300, capped to 250, total 250, balance 200, and a waiver amount of 0. Waived with
     * waiverAmount 80 instead: balance 250 and computed amount 80-50=30.
     */
    private void computeCharges(String days) {
        // Every output field is written after the arithmetic, so any exception caught below leaves
        // the earlier results in place.
        try {
            int dueDays = Integer.parseInt(days);
            int dynamicMaxAmount = AppUtils.parseRoundedInt(maxAmount);
            int dynamicChargePerDay = AppUtils.parseRoundedInt(chargePerDay);
            int advancePaidInt = AppUtils.parseRoundedInt(advancePaid);
            // The day count is inclusive, so dueDays + 1 days are charged.
            int dynamicChargePerDayFinal = dynamicChargePerDay * (dueDays + 1);
            // The per-day total is capped at maxAmount.
            int dynamicFinalMaxAmount = dynamicChargePerDayFinal > dynamicMaxAmount ? dynamicMaxAmount : dynamicChargePerDayFinal;

            // Math.round rounds half up before the cast, e.g. 250 * 1.05 = 262.5 becomes 263.
            int chargeAmount = (int) Math.round(dynamicFinalMaxAmount * rate);
            int balanceAmountInt;
            int collectedAmt;
            // When waived, the advance is subtracted from the waiver amount and not from the
            // charge.
            if (isWaived()) {
                balanceAmountInt = chargeAmount;
                collectedAmt = AppUtils.parseRoundedInt(waiverAmount) - advancePaidInt;
            } else {
                balanceAmountInt = chargeAmount - advancePaidInt;
                collectedAmt = AppUtils.parseRoundedInt(waiverAmount);
            }
            // Both results are clamped at zero, e.g. an advance of 300 on a charge of 250 gives a
            // balance of 0.
            balanceAmountInt = balanceAmountInt < 0 ? 0 : balanceAmountInt;
            collectedAmt = collectedAmt < 0 ? 0 : collectedAmt;

            // days is stored as days+1; the value given to setDays is kept apart, so further setRate calls start from it.
            this.days = String.valueOf(dueDays + 1);
            totalLocalAmount = String.valueOf(chargeAmount);
            advancePaid = String.valueOf(advancePaidInt);
            collectedLocalAmount = String.valueOf(balanceAmountInt);
            computedLocalAmount = String.valueOf(collectedAmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when all six strings are set and each local value equals its network value,
     * ignoring case.
     */
    public boolean allAmountsMatch() {
        return totalLocalAmount != null
                && totalNetworkAmount != null
                && collectedLocalAmount != null
                && collectedNetworkAmount != null
                && computedLocalAmount != null
                && computedNetworkAmount != null
                && totalLocalAmount.equalsIgnoreCase(totalNetworkAmount)
                && collectedLocalAmount.equalsIgnoreCase(collectedNetworkAmount)
                && computedLocalAmount.equalsIgnoreCase(computedNetworkAmount);
    }

    /**
     * Logs both values, then returns the local waiver-based amount if it equals the network one.
     * It returns null on a mismatch or when either value is missing.
     */
    public String getMatchedComputedAmount() {
        if (computedLocalAmount != null && computedNetworkAmount != null) {
            Log.e("Collected Local Amount", computedLocalAmount);
            Log.e("Collected Network Amount", computedNetworkAmount);
            if (computedLocalAmount.equalsIgnoreCase(computedNetworkAmount))
                return computedLocalAmount;
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Same rule as getMatchedComputedAmount, applied to the balance pair.
     */
    public String getMatchedCollectedAmount() {
        if (collectedLocalAmount != null && collectedNetworkAmount != null) {
            Log.e("Collected Local Amount", collectedLocalAmount);
            Log.e("Collected Network Amount", collectedNetworkAmount);
            if (collectedLocalAmount.equalsIgnoreCase(collectedNetworkAmount))
                return collectedLocalAmount;
            else
                return null;
        } else {
            return null;
        }
    }

    public String getAdvancePaid() {
        return advancePaid;
    }

    public String getDays() {
        return days;
    }

    /**
     * Returns the text stored by setRemark.
     */
    public String getRemark() {
        return receipt;
    }

    /**
     * Same rule as getMatchedComputedAmount, applied to the total-charge pair.
     */
    public String getMatchedTotalAmount() {
        if (totalLocalAmount != null && totalNetworkAmount != null) {
            Log.e("Total Local Amount", totalLocalAmount);
            Log.e("Total Network Amount", totalNetworkAmount);
            if (totalLocalAmount.equalsIgnoreCase(totalNetworkAmount))
                return totalLocalAmount;
            else
                return null;
        } else {
            return null;
        }
    }

    public boolean isWaived() {
        return waived;
    }

    /**
     * False while either local result is null. When waived, a waiver-based amount of "" or "0"
     * makes it true. Otherwise only the balance decides, e.g. waiver 50 and advance 50 give "0"
     * and true even with a balance of 250.
     */
    public boolean isBalanceZero() {
        if (computedLocalAmount != null && collectedLocalAmount != null) {
            if (waived && (computedLocalAmount.isEmpty() || computedLocalAmount.equals("0"))) {
                return true;
            } else {
                return collectedLocalAmount.isEmpty() || collectedLocalAmount.equals("0");
            }
        }
        return false;
    }

    public void setComputedNetworkAmount(String computedNetworkAmount) {
        this.computedNetworkAmount = computedNetworkAmount;
    }

    public void setAdvancePaid(String advancePaid) {
        this.advancePaid = advancePaid;
    }

    public void setChargePerDay(String chargePerDay) {
        this.chargePerDay = chargePerDay;
    }

    public void setCollectedNetworkAmount(String collectedNetworkAmount) {
        this.collectedNetworkAmount = collectedNetworkAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;

    }

    public void setTotalNetworkAmount(String totalNetworkAmount) {
        this.totalNetworkAmount = totalNetworkAmount;
    }

    /**
     * Does not recompute; the new value takes effect at the next setRate.
     */
    public void setDays(String days) {
        this.days = days;
        this.inputDays = days;

    }

    /**
     * An empty string is stored as "0" and counts as not waived. A null argument throws
     * NullPointerException from isEmpty.
     */
    public void setWaiverAmount(String waiverAmount) {
        this.waiverAmount = waiverAmount.isEmpty() ? "0" : waiverAmount;
        this.waived = !waiverAmount.isEmpty() && !waiverAmount.equals("0");
    }

    public void setRemark(String receipt) {
        this.receipt = receipt;
    }

    /**
     * Triggers the full recomputation, so it must follow every other input setter.
     */
    public void setRate(Double rate) {
        this.rate = rate;
        computeCharges(inputDays);
    }
}
