/*
 * Wraps an employee deduction row with a display title and deduction method taken from a company
 * deduction category, plus a selection flag for the UI. The id and value setters write through to
 * the wrapped DAO only when the new value differs from the stored one or either side is null.
 * Title, type and selection live only in this model. Reading the id, employee or value needs a
 * non-null DAO, which every constructor supplies unless setDao is later given null.
 */
package model;

import dbaccess.CompanyDeductionCategoryDao;
import dbaccess.EmployeeDeductionCategoryDao;

import java.math.BigDecimal;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

import util.Utils;

public class EmployeeDeductionCategoryModel 
{
    private EmployeeDeductionCategoryDao deductionDao;
    private String deductionTitle;
    private String deductionType;
    /**
     * Starts false in every constructor and is handed out read-only by isSelected, so callers
     * change it only through setSelected.
     */
    private BooleanProperty selected;

    public EmployeeDeductionCategoryModel() 
    {
        this.selected = new SimpleBooleanProperty (false);
        this.deductionDao = new EmployeeDeductionCategoryDao ();
        deductionTitle = "";
        deductionType = "";
    }
    
    /**
     * Copies just the deduction id into a fresh DAO; the employee id and value stay unset until
     * their setters are called.
     */
    public EmployeeDeductionCategoryModel (CompanyDeductionCategoryDao companyDeduction) 
    {
        this.selected = new SimpleBooleanProperty (false);
        this.deductionDao = new EmployeeDeductionCategoryDao ();
        deductionDao.setDeductionId (companyDeduction.getDeductionId ());
        deductionTitle = companyDeduction.getDeductionTitle ();
        deductionType = companyDeduction.getDeductionMethod ();
    }

    /**
     * Keeps the given DAO itself, so later setter calls change the caller's object as well.
     */
    public EmployeeDeductionCategoryModel (
            CompanyDeductionCategoryDao companyDeduction, EmployeeDeductionCategoryDao deduction) 
    {
        this.selected = new SimpleBooleanProperty (false);
        deductionDao = deduction;
        deductionTitle = companyDeduction.getDeductionTitle ();
        deductionType = companyDeduction.getDeductionMethod ();
    }

    public EmployeeDeductionCategoryDao getDao() 
    {
        return deductionDao;
    }
    
    public void setDao (EmployeeDeductionCategoryDao deduction)
    {
        this.deductionDao = deduction;
    }

    public Integer getDeductionId() 
    {
        return deductionDao.getDeductionId();
    }

    public void setDeductionId (Integer deductionId) 
    {
        Integer oldid = deductionDao.getDeductionId();
        // Skips the write only when both ids are non-null and equal; a null on either side always
        // writes, so passing null clears a set id.
        if (oldid == null || deductionId == null || ! deductionId.equals(oldid))
        {
            deductionDao.setDeductionId (deductionId);
        }
    }

    public Integer getEmployeeId() 
    {
        return deductionDao.getEmployeeId();
    }

    public void setEmployeeId (Integer employeeId) 
    {
        Integer oldid = deductionDao.getEmployeeId();
        if (oldid == null || employeeId == null || ! employeeId.equals(oldid))
        {
            deductionDao.setEmployeeId (employeeId);
        }
    }

    public String getDeductionTitle() 
    {
        return deductionTitle;
    }

    public void setDeductionTitle (String deductionTitle) 
    {
        this.deductionTitle = deductionTitle;
    }
    
    public String getDeductionType () 
    {
        return deductionType;
    }
     
    public void setDeductionType (String deductionType) 
    {
        this.deductionType = deductionType;
    }
    
    /**
     * Reads only the Q1 value field of the DAO, turned into text by Utils.
     */
    public String getDeductionValue () 
    {
        return Utils.BigDecimalToString (deductionDao.getDeductionValueQ1());
    }
    
    public void setDeductionValue (BigDecimal deductionValue)
    {
        BigDecimal oldval = deductionDao.getDeductionValueQ1();
        // Uses compareTo so that 5.0 and 5.00 count as the same amount and cause no write.
        if (oldval == null || deductionValue == null || deductionValue.compareTo(oldval) != 0) 
        {
            deductionDao.setDeductionValueQ1 (deductionValue);
        }
    }

    public void setDeductionValue (String deductionValue)
    {
        // The text is parsed first; what Utils returns for unparsable text decides whether the
        // stored value is replaced.
        BigDecimal value = Utils.stringToAmount(deductionValue);
        BigDecimal oldval = deductionDao.getDeductionValueQ1();
        if (oldval == null || value == null || value.compareTo(oldval) != 0) 
        {
            deductionDao.setDeductionValueQ1 (value);
        }
    }
    
    public ObservableBooleanValue isSelected ()
    {
        return selected;
    }
    
    /**
     * Unboxes the argument, so a null Boolean throws NullPointerException.
     */
    public void setSelected (Boolean selected)
    {
        this.selected.set (selected);
    }
    
    @Override
    public String toString() 
    {
        return deductionDao.toString() + ", "
             + deductionTitle + ", "
             + deductionType;
    }
}
