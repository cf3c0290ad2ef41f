package view;

/**
 * Identifies each toolbar control, including the page box, so views can refer to them by constant.
 */
public enum ToolbarControls {
	  /** Print Button. **/
    PRINT,
    
    /** ExportToPdf Button. **/
    EXPORTTOPDF,
    
    /** ExportToExcel Button. **/
    EXPORTTOEXCEL,    
    
    /** ExportToCSV Button. **/
    EXPORTTOCSV,
    
    /** ZoomIn Button. */
    ZOOMIN,
    
    /** ZoomOut Button. */
    ZOOMOUT,
    
    /** Page up button. */
    PAGEUP,
    
    /** Page down button. */
    PAGEDOWN,
    
    /** Page controller. */
    PAGEBOX
}
