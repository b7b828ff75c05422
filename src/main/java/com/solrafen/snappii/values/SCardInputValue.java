/*
 * Stores a payment card as a control value and converts it to and from a compact text form. The
 * nested CreditCard holds number, expiry, CVC, brand, id, holder name and billing address, with
 * fluent setters so calls can be chained. parseTextValue reads four "&"-separated fields in the
 * order number, year, month, CVC. A card counts as empty unless all four are present. The outer
 * value's isEmpty and text rendering both defer to that check, and its text value is the card
 * number alone.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.payments.CreditCardImpl;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SCardInputValue extends SValue {

    private CreditCard creditCard;

    public SCardInputValue() {
    }

    public SCardInputValue(String controlId) {
        super(controlId);
    }

    @Override
    public String getTextValue() {
        // isEmpty already covers a null card, so the number is only read when a card with all four
        // fields exists.
        return isEmpty() ? "" : creditCard.getNumber();
    }

    @Override
    public SCardInputValue clone(String controlId) {
        SCardInputValue cardInputValue = new SCardInputValue();
        copyTo(cardInputValue);
        cardInputValue.setControlId(controlId);
        return cardInputValue;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    /**
     * The card object itself is shared with the copy, not duplicated.
     */
    protected final void copyTo(SCardInputValue valueTo) {
        super.copyTo(valueTo);
        valueTo.creditCard = creditCard;
    }

    @Override
    public void setTextValue(String textValue) {
        // The text always produces a freshly parsed card; an unparseable string gives a card with
        // no fields set, which reads as empty.
        setCreditCard(CreditCard.parseTextValue(textValue));
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is derived from the card, not from the base class's flag.
        return creditCard == null || creditCard.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of any subclass never equals an
        // SCardInputValue.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SCardInputValue that = (SCardInputValue) o;

        return creditCard != null ? creditCard.equals(that.creditCard) : that.creditCard == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (creditCard != null ? creditCard.hashCode() : 0);
        return result;
    }

    public static class CreditCard implements CreditCardImpl, Serializable {

        private static final long serialVersionUID = 5740405921432576034L;

        /**
         * Separator used by parseTextValue; String.split treats it as a regular expression, in
         * which "&" has no special meaning.
         */
        public final static String dividerSign = "&";

        private String cvc;

        private String number;

        private String brand = "";

        private String cardId = "";

        private int expMonth = 0;

        private int expYear = 0;

        private String addressLine1 = "";

        private String addressLine2 = "";

        private String addressCity = "";

        private String addressState = "";

        private String addressCountry = "";

        private String addressZip = "";

        private String cardholderName = "";

        public CreditCard setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public CreditCard setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public CreditCard setNumber(String number) {
            this.number = number;
            return this;
        }

        public CreditCard setExpMonth(int expMonth) {
            this.expMonth = expMonth;
            return this;
        }

        /**
         * Non-numeric text, including null (parseInt throws NumberFormatException for it), leaves
         * the month at 0, which isEmpty treats as missing.
         */
        public CreditCard setExpMonth(String expMonth) {
            int month = 0;
            try {
                month = Integer.parseInt(expMonth);
            } catch (NumberFormatException ex) {
                // do nothing.
            }
            this.expMonth = month;
            return this;
        }

        public CreditCard setExpYear(int expYear) {
            this.expYear = expYear;
            return this;
        }

        /**
         * Same fallback as the month: unparseable input stores 0 as the year.
         */
        public CreditCard setExpYear(String expYear) {
            int year = 0;
            try {
                year = Integer.parseInt(expYear);
            } catch (NumberFormatException ex) {
                // do nothing.
            }
            this.expYear = year;
            return this;
        }

        public CreditCard setCvc(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public CreditCard setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
            return this;
        }

        public CreditCard setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
            return this;
        }

        public CreditCard setAddressCity(String addressCity) {
            this.addressCity = addressCity;
            return this;
        }

        public CreditCard setAddressState(String addressState) {
            this.addressState = addressState;
            return this;
        }

        public CreditCard setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
            return this;
        }

        public CreditCard setAddressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public CreditCard setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
            return this;
        }

        public String getBrand() {
            return brand;
        }

        public String getNumber() {
            return number;
        }

        public int getExpMonth() {
            return expMonth;
        }

        public int getExpYear() {
            return expYear;
        }

        public String getCVC() {
            return cvc;
        }

        public String getCardholderName() {
            return cardholderName;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getAddressCity() {
            return addressCity;
        }

        public String getAddressState() {
            return addressState;
        }

        public String getAddressZip() {
            return addressZip;
        }

        public String getAddressCountry() {
            return addressCountry;
        }

        public String getCardId() {
            return cardId;
        }

        /**
         * A card counts as empty when the number or CVC is null or "", or when either expiry part
         * is 0.
         */
        public boolean isEmpty() {
            return StringUtils.isEmpty(number) || StringUtils.isEmpty(cvc) || expMonth == 0 || expYear == 0;
        }

        /**
         * Equality and the hash cover only number, CVC and expiry; brand, id, holder name and
         * address are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CreditCard that = (CreditCard) o;

            if (expMonth != that.expMonth) return false;
            if (expYear != that.expYear) return false;
            if (number != null ? !number.equals(that.number) : that.number != null) return false;
            return cvc != null ? cvc.equals(that.cvc) : that.cvc == null;

        }

        @Override
        public int hashCode() {
            int result = number != null ? number.hashCode() : 0;
            result = 31 * result + (cvc != null ? cvc.hashCode() : 0);
            result = 31 * result + expMonth;
            result = 31 * result + expYear;
            return result;
        }

        /**
         * Expects exactly four parts; for example "1234&30&7&999" gives number "1234", expYear 30,
         * expMonth 7 and cvc "999". Any other count only logs and returns a blank card. textValue
         * must not be null, since isEmpty is called on it directly.
         */
        public static CreditCard parseTextValue(String textValue) {
            CreditCard creditCard = new CreditCard();
            if (!textValue.isEmpty()) {
                String[] mas = textValue.split(dividerSign);
                // split drops trailing empty strings, so "1234&30&7&" yields three parts and takes
                // the logging branch.
                if (mas.length == 4) {
                    creditCard.setNumber(mas[0]);
                    creditCard.setExpYear(mas[1]);
                    creditCard.setExpMonth(mas[2]);
                    creditCard.setCvc(mas[3]);
                } else {
                    Timber.d("Can not parse credit card from string");
                }
            }
            return creditCard;
        }
    }
}
