package RalriTia;

import java.util.ArrayList;

//
//DataRecords is populated with text and numeric rows of data to be used in generating the
//styled text.
//
class DataRecords {
    //
    //The rows of data. Each row is a String[], a double[] or null.
    //
    private ArrayList rows = null;

    //
    //Add a new row of text to this DataRecords object.
    //
    void addRow(String[] row) {
        if (rows == null)
            rows = new ArrayList();

        // A null or empty row is stored as null so later rows keep their index. fillField then
        // returns true without touching the field.
        if (row == null || row.length == 0)
            rows.add(null);
        else
            rows.add(row.clone()); //clone the row to avoid future changes.
    }

    //
    //Add a new row of data to this DataRecords object.
    //
    void addRow(double[] row) {
        if (rows == null)
            rows = new ArrayList();

        if (row == null || row.length == 0)
            rows.add(null);
        else
            rows.add(row.clone()); //clone the row to avoid future changes.
    }

    //
    //Fill the specified DrawContext with a field when specified by the block.
    //
    //For dsField, dataSetIndex selects the entry within the row. For diField and field,
    //dsdiIndex selects the entry. For dsdiField, dataSetIndex is added to the row number and
    //dsdiIndex selects the entry.
    //
    boolean fillField(DrawContext field, ValueFormatter axisScale, int dataSetIndex, int dsdiIndex, String text) {
        //The position of the row.
        int index;

        //The position of the column.
        int column;

        //Handle dsField
        if ((index = BarShapeUtil.parseSuffixInt(text, "dsField")) >= 0)
            column = dataSetIndex;

        //Handle diField
        else if ((index = BarShapeUtil.parseSuffixInt(text, "diField")) >= 0)
            column = dsdiIndex;

        //Handle field
        else if ((index = BarShapeUtil.parseSuffixInt(text, "field")) >= 0)
            column = dsdiIndex;

        //Handle dsdiField
        else if ((index = BarShapeUtil.parseSuffixInt(text, "dsdiField")) >= 0) {
            // The data set shifts the row. dsdiField2 with dataSetIndex 3 reads row 5.
            index += dataSetIndex;
            column = dsdiIndex;
        }

        //Not dsField, diField, field or dsdiField - do nothing
        else
            return false;

        //Get the row
        Object row;
        // False when no such row exists, including a negative index from the dsdiField shift.
        if ((index < 0) || (rows == null) || (index >= rows.size()))
            return false;
        else
            row = rows.get(index);

        //Fill the field with the row entry if the entry exists.
        if (row instanceof String[]) {
            //String data - clear the field if the entry does not exist
            String[] str = (String[]) row;
            // Text rows clear the field when the column is missing. Numeric rows leave it
            // unchanged.
            if ((column < 0) || (str.length <= column))
                field.replaceCurrent((String) null);
            else
                field.replaceCurrent(str[column]);
        } else if (row instanceof double[]) {
            //Numeric data
            double[] num = (double[]) row;
            if ((column >= 0) && (num.length > column)) {
                double value = num[column];

                //Use a date format if no format is specified and the value is in range.
                String format = field.getFormat();
                if (MathUtil.isNullOrEmpty(format) && BarShapeUtil.isWithinRange(value))
                    format = ((value % 86400.0) == 0) ? "mmm dd, yyyy" : "mmm dd, yyyy hh:nn:ss";

                //Format the number using the axis scale
                field.replaceCurrent(axisScale.format(format, value));
            }
        }

        // True means the text named a field, even if nothing was written.
        return true;
    }
}
