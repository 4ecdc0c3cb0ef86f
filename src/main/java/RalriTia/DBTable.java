package RalriTia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/// <summary>
    /// This class can be used to help scan through a JDBC ResultSet and extract data for
    /// RalriTia. (This class is not needed if you write your own recordset traversal code.)
    /// </summary>
	public class DBTable
	{
        //
        // The data for the table.
        //
        private ArrayList columns;

        /// <summary>
        /// Create a DBTable object from a JDBC ResultSet.
        /// </summary>
        /// <param name="resultSet">The JDBC ResultSet.</param>
        public DBTable(ResultSet resultSet) throws SQLException
		{
            int columnCount = resultSet.getMetaData().getColumnCount();
            columns = new ArrayList();

            for (int i = 0; i < columnCount; ++i)
                columns.add(new ArrayList());

            while (resultSet.next())
            {
                for (int i = 0; i < columns.size(); ++i)
                    ((ArrayList)columns.get(i)).add(resultSet.getObject(i + 1));
            }
        }

        /// <summary>
        /// Get an numeric column data from the table.
        /// </summary>
        /// <param name="col">The index of the column (starting from 0 for the first column).</param>
        /// <returns>The column data as an array of double.</returns>
        public double[] getCol(int col)
        {
            ArrayList column = (ArrayList)columns.get(col);
            double[] ret = new double[column.size()];
            for (int i = 0; i < ret.length; ++i)
            {
                Object r = column.get(i);
                // A SQL NULL becomes the Chart.NoValue marker. Dates are converted with
                // Chart.CTime, and any other non-Number value makes the cast throw
                // ClassCastException.
                if (r == null)
                    ret[i] = Chart.NoValue;
                else if (r instanceof Date)
                    ret[i] = Chart.CTime((Date)r);
                else
                    ret[i] = ((Number)r).doubleValue();
            }
            return ret;
        }

        /// <summary>
        /// Get a date column data from the table.
        /// </summary>
        /// <param name="col">The index of the column (starting from 0 for the first column).</param>
        /// <returns>The column data as an array of Date.</returns>
        public Date[] getColAsDate(int col)
		{
            ArrayList column = (ArrayList)columns.get(col);
            Date[] ret = new Date[column.size()];
            for (int i = 0; i < ret.length; ++i)
            {
                // Each element is cast to Date, so a non-Date value throws ClassCastException.
                // NULL values stay null.
                ret[i] = (Date)column.get(i);
            }
            return ret;
		}

        /// <summary>
        /// Get a string column data from the table.
        /// </summary>
        /// <param name="col">The index of the column (starting from 0 for the first column).</param>
        /// <returns>The column data as an array of String.</returns>
        public String[] getColAsString(int col)
		{
            ArrayList column = (ArrayList)columns.get(col);
            String[] ret = new String[column.size()];
            for (int i = 0; i < ret.length; ++i)
            {
                Object r = column.get(i);
                // NULL stays null instead of becoming the text "null".
                ret[i] = (r == null) ? null : r.toString();
            }
            return ret;
		}

        /// <summary>
        /// Get the column data from the table.
        /// </summary>
        /// <param name="col">The index of the column (starting from 0 for the first column).</param>
        /// <returns>The column data as an array of Object.</returns>
        public Object[] getColAsObj(int col)
        {
            ArrayList column = (ArrayList)columns.get(col);
            Object[] ret = new Object[column.size()];
            for (int i = 0; i < ret.length; ++i)
            {
                ret[i] = column.get(i);
            }
            return ret;
        }
    }
