/*
 * Holds the fields of one recurring investment form as observable properties, each created with
 * its own Property key; the view reads and writes them through the property accessors, and reset
 * empties every field except the account.
 */
package tasty.ui.orderentry.recurringinvestment;

import com.dough.boule.BouleDoubleProperty;
import com.dough.boule.BouleObject;
import com.dough.boule.BouleProperty;
import com.dough.boule.Key;
import com.dough.trade.model.Account;
import com.dough.trade.model.Security;
import com.dough.tw.model.TwRecurringInvestment;

import java.util.Date;

import javax.inject.Inject;

/**
 * The fields of one recurring investment form. The create form and the edit form are separate
 * instances; an id is set only while an existing investment is edited.
 */
public class RecurringInvestmentOrderState extends BouleObject {
    private final BouleProperty<String> id = new BouleProperty<>(this, Property.id);
    /**
     * Starts at 0 rather than NaN, and reset returns it to 0, so an untouched form reads as a zero
     * amount.
     */
    private final BouleDoubleProperty amount = new BouleDoubleProperty(this, Property.amount, 0);
    private final BouleProperty<Account> account = new BouleProperty<>(this, Property.account);
    /**
     * Frequency, funding method, start date and security start null and reset sets them back to
     * null, so readers must take null as not chosen yet.
     */
    private final BouleProperty<TwRecurringInvestment.Frequency> frequency = new BouleProperty<>(this, Property.frequency);
    private final BouleProperty<TwRecurringInvestment.FundingMethod> fundingMethod = new BouleProperty<>(this, Property.fundingMethod);
    private final BouleProperty<Date> startDate = new BouleProperty<>(this, Property.startDate);
    private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);

    @Inject
    public RecurringInvestmentOrderState() {
    }

    public Account getAccount() {
        return account.get();
    }

    /**
     * Only the account has a plain getter and setter; the other fields are read and written
     * through their properties.
     */
    public void setAccount(Account account) {
        this.account.set(account);
    }

    public BouleProperty<Account> accountProperty() {
        return account;
    }

    public BouleProperty<String> idProperty() {
        return id;
    }

    public BouleDoubleProperty amountProperty() {
        return amount;
    }

    public BouleProperty<TwRecurringInvestment.Frequency> frequencyProperty() {
        return frequency;
    }

    public BouleProperty<TwRecurringInvestment.FundingMethod> fundingMethodProperty() {
        return fundingMethod;
    }

    public BouleProperty<Date> startDateProperty() {
        return startDate;
    }

    public BouleProperty<Security> securityProperty() {
        return security;
    }

    /**
     * Empties the form; the account stays, as it follows the session.
     */
    public void reset() {
        // Clearing the id turns an edit form back into a blank create form.
        id.set(null);
        // Uses setValue with a primitive 0, matching the initial value the amount property was
        // created with.
        amount.setValue(0);
        frequency.set(null);
        fundingMethod.set(null);
        startDate.set(null);
        security.set(null);
    }

    /**
     * Each constant is passed to exactly one field's constructor above, so a new field needs its
     * own constant here.
     */
    public enum Property implements Key {
        id,
        amount,
        account,
        frequency,
        fundingMethod,
        startDate,
        security,
    }
}
