/*
 * Computes a total charge and the balance left after an advance from string extras on an Android
 * Intent and a multiplier passed in. The constructor reads each extra, using "0" or "NA" when it
 * is absent. It then gets a day count from computeDays and passes it to computeCharges.
 * setReleaseDate repeats that pair with a new release date. For billing type "client" the days are
 * the gap between a buffered release date and the exit date; otherwise the no_of_days extra is
 * used as given.
 */
package util;

import android.content.Intent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChargeCalculator {

    //Input values
    private Double amount;
    private String maxAmount;
    private String advancePaid;
    private String chargePerDay;
    private String waiverAmount;
    private boolean waived;
    private String noOfDays;
    private String releaseDate;
    private String onlinePaymentOptions;
    private String billingType;
    private String bufferDays;
    private String exitDate;

    //Output values
    private String totalCharge = "0";
    private String balance = "0";
    /**
     * Charged day count, the computed days plus one.
     */
    private String days;

    /**
     * A non-numeric day count or amount makes computeCharges throw NumberFormatException, which
     * the constructor does not catch.
     */
    public ChargeCalculator(Intent intent, Double amount) {
        maxAmount = intent.hasExtra("max_amount") ? intent.getStringExtra("max_amount") : "0";
        advancePaid = intent.hasExtra("advance_paid") ? intent.getStringExtra("advance_paid") : "0";
        chargePerDay = intent.hasExtra("charge_per_day") ? intent.getStringExtra("charge_per_day") : "0";
        waiverAmount = intent.hasExtra("wavier_amt") ? intent.getStringExtra("wavier_amt") : "0";
        // An empty waiver extra becomes "0", so the check below treats it as no waiver.
        waiverAmount = waiverAmount.isEmpty() ? "0" : waiverAmount;
        waived = !waiverAmount.isEmpty() && !waiverAmount.equals("0");
        noOfDays = intent.hasExtra("no_of_days") ? intent.getStringExtra("no_of_days") : "0";
        releaseDate = intent.hasExtra("release_date") ? intent.getStringExtra("release_date") : "NA";
        onlinePaymentOptions = intent.hasExtra("online_payment_options") ? intent.getStringExtra("online_payment_options") : "NA";
        billingType = intent.hasExtra("billing_type") ? intent.getStringExtra("billing_type") : "NA";
        bufferDays = intent.hasExtra("buffer_days") ? intent.getStringExtra("buffer_days") : "0";
        exitDate = intent.hasExtra("exit_date") ? intent.getStringExtra("exit_date") : "NA";
        this.amount = amount;

        computeCharges(computeDays());
    }

    /**
     * Example: a release on day D with buffer_days 2 moves to D+3, and an exit on D+10 then gives
     * "7". With billing type "client", a missing date stays "NA" and fails to parse.
     */
    private String computeDays() {
        if (billingType.equalsIgnoreCase("client")) {
            String days;
            DateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH);
            try {
                Calendar ca1 = Calendar.getInstance();
                ca1.setTime(dateFormat.parse(releaseDate));

                //Add the buffer days plus one to the release date
                ca1.add(Calendar.DATE, Integer.parseInt(bufferDays) + 1);
                Date releaseDate = ca1.getTime();

                //Exit date
                Date exitDate = dateFormat.parse(this.exitDate);

                // An exit before the buffered date gives "-1", which computeCharges turns into 0
                // charged days and a total of 0.
                if (releaseDate.before(exitDate) || releaseDate.equals(exitDate)) {
                    // Integer division keeps only whole days.
                    long diff = (Math.abs(exitDate.getTime() - releaseDate.getTime())) / (24 * 60 * 60 * 1000);
                    days = Long.toString(diff);
                } else {
                    days = "-1";
                }
            } catch (ParseException e) {
                // Unparseable dates, including the "NA" default, also give "-1".
                days = "-1";
                e.printStackTrace();
            }
            return days;
        } else {
            return noOfDays;
        }
    }

    /**
     * Unlike the waiver logic elsewhere, this only subtracts the advance. Example: days "4",
     * chargePerDay 50, max 200, amount 1.5, advance 100 gives 50*5=250, capped to 200, total 300,
     * balance 200.
     */
    private void computeCharges(String days) {
        int dueDays = Integer.parseInt(days);
        int dynamicMaxAmount = parseAmount(maxAmount);
        int dynamicChargePerDay = parseAmount(chargePerDay);
        int advancePaidInt = parseAmount(advancePaid);
        int dynamicChargePerDayFinal = dynamicChargePerDay * (dueDays + 1);
        int dynamicFinalMaxAmount = dynamicChargePerDayFinal > dynamicMaxAmount ? dynamicMaxAmount : dynamicChargePerDayFinal;
        int chargeAmount = (int) Math.round(dynamicFinalMaxAmount * amount);
        int balanceAmountInt = chargeAmount - advancePaidInt;
        balanceAmountInt = balanceAmountInt < 0 ? 0 : balanceAmountInt;

        totalCharge = String.valueOf(chargeAmount);
        advancePaid = String.valueOf(advancePaidInt);
        balance = String.valueOf(balanceAmountInt);
        this.days = String.valueOf(dueDays + 1);
    }

    /**
     * Parses as a double and rounds, so "12.5" becomes 13. A string that Double.parseDouble
     * rejects goes to Integer.parseInt, whose NumberFormatException then leaves the method.
     */
    private int parseAmount(String var) {
        int val;
        try {
            val = (int) (Math.round(Double.parseDouble(var)));
        } catch (NumberFormatException ignored) {
            val = Integer.parseInt(var);
        }
        return val;
    }

    public String getAdvancePaid() {
        return advancePaid;
    }

    public String getBillingType() {
        return billingType;
    }

    public String getBalance() {
        return balance;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getTotalCharge() {
        return totalCharge;
    }

    public String getDays() {
        return days;
    }

    public String getWaiverAmount() {
        return waiverAmount;
    }

    public boolean isWaived() {
        return waived;
    }

    /**
     * Checks the waiver string first, then falls back to whether the computed balance is "" or
     * "0".
     */
    public boolean isBalanceZero() {
        if (waived && (waiverAmount.isEmpty() || waiverAmount.equals("0"))) {
            return true;
        } else {
            return balance.isEmpty() || balance.equals("0");
        }
    }

    /**
     * Does not recompute; the balance uses the new value only after the next setReleaseDate.
     */
    public void setAdvancePaid(String advancePaid) {
        this.advancePaid = advancePaid;
    }

    /**
     * Recomputes both the day count and the charges from the new date.
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
        computeCharges(computeDays());
    }
}
