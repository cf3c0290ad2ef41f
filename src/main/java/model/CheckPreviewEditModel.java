/*
 * Holds the PdfModel for a check preview together with the pay date and net-pay choice edited
 * alongside it. The constructor sets only the PdfModel, so the other two stay null until their
 * setters run.
 */
package model;

import java.time.LocalDate;

import pdf.PdfModel;

public class CheckPreviewEditModel {
   private PdfModel pdf;
   private LocalDate payDate;
   private String netPayChoice;

   public CheckPreviewEditModel(PdfModel pdf) {
      this.pdf = pdf;
   }

   public PdfModel getPdf() {
      return pdf;
   }

   public void setPdf(PdfModel pdf) {
      this.pdf = pdf;
   }

   public LocalDate getPayDate() {
      return payDate;
   }

   public void setPayDate(LocalDate payDate) {
      this.payDate = payDate;
   }

   public String getNetPayChoice() {
      return netPayChoice;
   }

   public void setNetPayChoice(String netPayChoice) {
      this.netPayChoice = netPayChoice;
   }
}
