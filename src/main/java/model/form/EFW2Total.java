/*
 * Accumulates running totals across many W-2 records: a count and a set of BigDecimal amounts.
 * Each amount starts at Consts.ZeroDollar. Most amounts have an add method that folds in one
 * record's value, skipping null. The string getters report a total as text, or as an empty string
 * when it is null. Calling a setter with null and then the matching add method throws a
 * NullPointerException, because the add runs on the stored total.
 */
package model.form;

import base.Consts;

import java.math.BigDecimal;

public class EFW2Total {

    /**
     * Starts at 0 and rises by one for each addNumberOfW2s call; setNumberOfW2s overwrites it.
     */
    int numberOfW2s;
    /**
     * Starting every total at Consts.ZeroDollar lets the add methods call add on the total without
     * a null check. The first seven fields are package-private, so classes in model.form can
     * change them directly.
     */
    BigDecimal wages = Consts.ZeroDollar;
    BigDecimal federalTaxWithheld = Consts.ZeroDollar;
    BigDecimal socialSecurityWages = Consts.ZeroDollar;
    BigDecimal socialSecurityTaxWithheld = Consts.ZeroDollar;
    BigDecimal medicareWages = Consts.ZeroDollar;
    BigDecimal medicareTaxWithheld = Consts.ZeroDollar;
    BigDecimal socialSecurityTips = Consts.ZeroDollar;
    /**
     * These fields are private and reachable only through the methods below.
     */
    private BigDecimal allocatedTips = Consts.ZeroDollar;
    private BigDecimal dependentCareBenifits = Consts.ZeroDollar;
    private BigDecimal nonqualifiedPlans = Consts.ZeroDollar;
    private BigDecimal advanceEicPayment = Consts.ZeroDollar;
    private BigDecimal box14Other = Consts.ZeroDollar;
    private BigDecimal stateWages = Consts.ZeroDollar;
    private BigDecimal stateIncomeTax = Consts.ZeroDollar;
    private BigDecimal localWages = Consts.ZeroDollar;
    private BigDecimal localIncomeTax = Consts.ZeroDollar;

    public int getNumberOfW2s() {
        return numberOfW2s;
    }

    public void setNumberOfW2s(int numberOfW2s) {
        this.numberOfW2s = numberOfW2s;
    }
    
    /**
     * Plain int increment, so it wraps to a negative value past Integer.MAX_VALUE.
     */
    public void addNumberOfW2s() {
        this.numberOfW2s++;
    }

    /**
     * The total is null only after setWages(null). Text output then gets a blank instead of
     * "null". BigDecimal.toString keeps the scale, so 1200.50 prints as "1200.50".
     */
    public String getWages() {
        if (this.wages == null) {
            return "";
        }
        return wages.toString();
    }

    /**
     * Replaces the running total, dropping everything added so far.
     */
    public void setWages(BigDecimal wages) {
        this.wages = wages;
    }

    /**
     * A null amount is ignored, so a record with no wages leaves the total as it was. BigDecimal
     * is immutable, so the sum is reassigned. The result takes the larger scale: 100.5 plus 20.25
     * gives 120.75.
     */
    public void addWages(BigDecimal wages) {
        if (wages != null) {
            this.wages = this.wages.add(wages);
        }
    }

    /**
     * Same null-to-blank rule as getWages.
     */
    public String getFederalTaxWithheld() {
        if (this.federalTaxWithheld == null) {
            return "";
        }
        return federalTaxWithheld.toString();
    }

    public void setFederalTaxWithheld(BigDecimal federalTaxWithheld) {
        this.federalTaxWithheld = federalTaxWithheld;
    }

    /**
     * Null amounts are skipped here, as in every add method.
     */
    public void addFederalTaxWithheld(BigDecimal federalTaxWithheld) {
        if (federalTaxWithheld != null) {
            this.federalTaxWithheld = this.federalTaxWithheld.add(federalTaxWithheld);
        }
    }

    public String getSocialSecurityWages() {
        if (this.socialSecurityWages == null) {
            return "";
        }
        return socialSecurityWages.toString();
    }

    public void setSocialSecurityWages(BigDecimal socialSecurityWages) {
        this.socialSecurityWages = socialSecurityWages;
    }

    /**
     * Adds one record's Social Security wages to the running total.
     */
    public void addSocialSecurityWages(BigDecimal socialSecurityWages) {
        if (socialSecurityWages != null) {
            this.socialSecurityWages = this.socialSecurityWages.add(socialSecurityWages);
        }
    }

    public String getSocialSecurityTaxWithheld() {
        if (this.socialSecurityTaxWithheld == null) {
            return "";
        }
        return socialSecurityTaxWithheld.toString();
    }

    public void setSocialSecurityTaxWithheld(BigDecimal socialSecurityTaxWithheld) {
        this.socialSecurityTaxWithheld = socialSecurityTaxWithheld;
    }

    /**
     * Adds one record's Social Security tax withheld to the running total.
     */
    public void addSocialSecurityTaxWithheld(BigDecimal socialSecurityTaxWithheld) {
        if (socialSecurityTaxWithheld != null) {
            this.socialSecurityTaxWithheld = this.socialSecurityTaxWithheld.add(socialSecurityTaxWithheld);
        }
    }

    public String getMedicareWages() {
        if (this.medicareWages == null) {
            return "";
        }
        return medicareWages.toString();
    }

    public void setMedicareWages(BigDecimal medicareWages) {
        this.medicareWages = medicareWages;
    }

    /**
     * Adds one record's Medicare wages to the running total.
     */
    public void addMedicareWages(BigDecimal medicareWages) {
        if (medicareWages != null) {
            this.medicareWages = this.medicareWages.add(medicareWages);
        }
    }

    public String getMedicareTaxWithheld() {
        if (this.medicareTaxWithheld == null) {
            return "";
        }
        return medicareTaxWithheld.toString();
    }

    public void setMedicareTaxWithheld(BigDecimal medicareTaxWithheld) {
        this.medicareTaxWithheld = medicareTaxWithheld;
    }

    /**
     * Adds one record's Medicare tax withheld to the running total.
     */
    public void addMedicareTaxWithheld(BigDecimal medicareTaxWithheld) {
        if (medicareTaxWithheld != null) {
            this.medicareTaxWithheld = this.medicareTaxWithheld.add(medicareTaxWithheld);
        }
    }

    public String getSocialSecurityTips() {
        if (this.socialSecurityTips == null) {
            return "";
        }
        return socialSecurityTips.toString();
    }

    public void setSocialSecurityTips(BigDecimal socialSecurityTips) {
        this.socialSecurityTips = socialSecurityTips;
    }

    /**
     * Adds one record's Social Security tips to the running total.
     */
    public void addSocialSecurityTips(BigDecimal socialSecurityTips) {
        if (socialSecurityTips != null) {
            this.socialSecurityTips = this.socialSecurityTips.add(socialSecurityTips);
        }
    }

    public String getAllocatedTips() {
        if (this.allocatedTips == null) {
            return "";
        }
        return allocatedTips.toString();
    }

    public void setAllocatedTips(BigDecimal allocatedTips) {
        this.allocatedTips = allocatedTips;
    }

    /**
     * Adds one record's allocated tips to the running total.
     */
    public void addAllocatedTips(BigDecimal allocatedTips) {
        if (allocatedTips != null) {
            this.allocatedTips = this.allocatedTips.add(allocatedTips);
        }
    }

    /**
     * This amount has no add method. It keeps its starting value or whatever the last setter call
     * stored.
     */
    public String getDependentCareBenifits() {
        if (this.dependentCareBenifits == null) {
            return "";
        }
        return dependentCareBenifits.toString();
    }

    public void setDependentCareBenifits(BigDecimal dependentCareBenifits) {
        this.dependentCareBenifits = dependentCareBenifits;
    }

    /**
     * Like dependent care benefits, this amount is only set, never accumulated.
     */
    public String getNonqualifiedPlans() {
        if (this.nonqualifiedPlans == null) {
            return "";
        }
        return nonqualifiedPlans.toString();
    }

    public void setNonqualifiedPlans(BigDecimal nonqualifiedPlans) {
        this.nonqualifiedPlans = nonqualifiedPlans;
    }

    /**
     * Unlike the other amount getters, this returns the BigDecimal itself. After
     * setBox14Other(null), callers get null rather than an empty string.
     */
    public BigDecimal getBox14Other() {
        return box14Other;
    }

    public void setBox14Other(BigDecimal box14Other) {
        this.box14Other = box14Other;
    }

    public String getStateWages() {
        if (this.stateWages == null) {
            return "";
        }
        return stateWages.toString();
    }

    public void setStateWages(BigDecimal stateWages) {
        this.stateWages = stateWages;
    }

    /**
     * State wages are summed across records like the federal amounts.
     */
    public void addStateWages(BigDecimal stateWages) {
        if (stateWages != null) {
            this.stateWages = this.stateWages.add(stateWages);
        }
    }

    public String getStateIncomeTax() {
        if (this.stateIncomeTax == null) {
            return "";
        }
        return stateIncomeTax.toString();
    }

    public void setStateIncomeTax(BigDecimal stateIncomeTax) {
        this.stateIncomeTax = stateIncomeTax;
    }

    /**
     * Adds one record's state income tax to the running total.
     */
    public void addStateIncomeTax(BigDecimal stateIncomeTax) {
        if (stateIncomeTax != null) {
            this.stateIncomeTax = this.stateIncomeTax.add(stateIncomeTax);
        }
    }

    public String getLocalWages() {
        if (this.localWages == null) {
            return "";
        }
        return localWages.toString();
    }

    public void setLocalWages(BigDecimal localWages) {
        this.localWages = localWages;
    }

    /**
     * Local wages are summed across records the same way.
     */
    public void addLocalWages(BigDecimal localWages) {
        if (localWages != null) {
            this.localWages = this.localWages.add(localWages);
        }
    }

    public String getLocalIncomeTax() {
        if (this.localIncomeTax == null) {
            return "";
        }
        return localIncomeTax.toString();
    }

    public void setLocalIncomeTax(BigDecimal localIncomeTax) {
        this.localIncomeTax = localIncomeTax;
    }

    /**
     * Adds one record's local income tax to the running total.
     */
    public void addLocalIncomeTax(BigDecimal localIncomeTax) {
        if (localIncomeTax != null) {
            this.localIncomeTax = this.localIncomeTax.add(localIncomeTax);
        }
    }
    
}
