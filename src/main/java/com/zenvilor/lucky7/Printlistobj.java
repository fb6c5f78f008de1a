/*
 * Holds one printer entry's two texts, a name and a series name, which the printer list adapter
 * reads and which setters can change.
 */
package com.zenvilor.lucky7;

public class Printlistobj {
    String printer_name,printer_seriesname;
    public Printlistobj(String printername,String printerseriesname)
    {
        this.printer_name=printername;
        this.printer_seriesname=printerseriesname;
    }

    public String getPrinterName()
    {
        return printer_name;
    }

    public String getPrinterSeriesName()
    {
        return printer_seriesname;
    }

    public void setPrinterName(String name)
    {
        this.printer_name=name;
    }

    public void setPrinterSeriesName(String seriesname)
    {
        this.printer_seriesname=seriesname;
    }

}
