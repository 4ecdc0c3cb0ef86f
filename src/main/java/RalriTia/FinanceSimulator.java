package RalriTia;

import java.util.Date;
import java.util.Vector;

//
// A class that can generate random financial data for testing purpose.
//
public class FinanceSimulator {

   private Date[] timeStamps; // The timestamps of the simulated time series.
   private RanTable table;

   //
   // Compute a seed from a string using a simple hashing algorithm.
   //
   // @param s The string.
   //
   // @return The seed of the string.
   //
   private static int hashString(String s){
      if (s == null)
          return 0;

      // This is a rotate-and-xor hash seeded with the length, so equal strings always give the
      // same seed. A null seed string maps to seed 0.
      long h = s.length();
      for(int i = 0; i < s.length(); i++)
         h = h << 5 ^ h >> 27 ^ s.charAt(i) & 0xffff;
      return (int)(h);
   }


   //
   // Creates a simulated time series. The start and end dates are inclusive.
   //
   // @param seed The seed for the random number generator.
   // @param startTime The start time of the simulated time series.
   // @param endTime The end time of the simulated time series.
   // @param interval The interval between each data points in the simulated series, in seconds.
   //
   public FinanceSimulator(String seed, Date startTime, Date endTime, int interval) {
      this(hashString(seed), startTime, endTime, interval);
   }

   //
   // Creates a simulated time series. The start and end dates are inclusive.
   //
   // @param seed The seed for the random number generator.
   // @param startTime The start time of the simulated time series.
   // @param endTime The end time of the simulated time series.
   // @param interval The interval between each data points in the simulated series, in seconds.
   //
   public FinanceSimulator(String seed, double startTime, double endTime, int interval) {
      this(hashString(seed), startTime, endTime, interval);
   }

   //
   // Creates a simulated time series. The start and end dates are inclusive.
   //
   // @param seed The seed for the random number generator.
   // @param startTime The start time of the simulated time series.
   // @param endTime The end time of the simulated time series.
   // @param interval The interval between each data points in the simulated series, in seconds.
   //
   public FinanceSimulator(int seed, Date startTime, Date endTime, int interval) {
      this(seed, Chart.CTime(startTime), Chart.CTime(endTime), interval);
   }

   //
   // Creates a simulated time series. The start and end dates are inclusive.
   //
   // @param seed The seed for the random number generator.
   // @param startTime The start time of the simulated time series.
   // @param endTime The end time of the simulated time series.
   // @param interval The interval between each data points in the simulated series, in seconds.
   //
   public FinanceSimulator(int seed, double startTime, double endTime, int interval) {
      // Convert time to whole seconds
      long startDate = (long)startTime;
      long endDate = (long)endTime;

      // This is the array to be used to store all dates to be examined
      Vector timeStamps = new Vector();


      //
      // Special fast algorithm for interval >= 30 days that does not walk through all dates
      //

      if (interval >= 86400 * 30) {

         // First, we compute the first day of month on or after the start date
         DateTimeValue startDTV = new DateTimeValue(startDate - startDate % 86400);
         if (startDTV.getDay() != 1) {
            startDTV = new DateTimeValue(startDTV.getYear(), startDTV.getMonth(), 1);
            startDTV.addDate(0, 1, 0);
         }

         // Uses addDate to walk from the beginning to the end
         int monthIncrement = interval / (30 * 86400);

         long currTime;
         while ((currTime = startDTV.toEpochSeconds()) <= endDate) {
            timeStamps.addElement(new Long(currTime));
            startDTV.addDate(0, monthIncrement, 0);
         }


      //
      // Special fast algorithm for interval < 30 days, but >= 7 days that does not walk through all dates
      //
      } else if (interval >= 86400 * 7) {

         // We walk through Mondays.
         int weekIncrement = interval - interval % (7 * 86400);
         long currTime;
         for (currTime = startDate - startDate % 86400; Chart.getChartWeekDay(currTime)
            != 1; currTime += 86400) { }
         for (; currTime <= endDate; currTime += weekIncrement)
            timeStamps.addElement(new Long(currTime));

      //
      // normal algorithm for interval < 7 days that walks through all dates
      //

      } else {

         if (interval >= 86400) {
            // One day interval. Aligns everything to the beginning of a day.
            startDate -= startDate % 86400;
            // Day intervals are rounded down to whole days, so points stay at the same time of day
            // before trading-hour alignment.
            interval -= interval % 86400;
         }

         // Each step is re-aligned, so points never land outside trading hours or on weekends.
         // That makes the series irregular rather than evenly spaced.
         for(long currTime = alignToTradingTime(startDate); currTime <= endDate; currTime = alignToTradingTime(currTime +
            interval))
            timeStamps.addElement(new Long(currTime));
      }

      // The result time series with time converted to Date objects
      this.timeStamps = new java.util.Date[timeStamps.size()];
      for(int i = 0; i < this.timeStamps.length; ++i)
         this.timeStamps[i] = Chart.NTime(((Long)timeStamps.elementAt(i)).longValue());

      // Generate the financial data as a RanTable. There are 5 columns corresponding to high, low, open, close and
      // volume.
      table = new RanTable(seed, 5, timeStamps.size());

      // Columns 0 to 3 hold high, low, open and close, generated together. Column 4 holds volume.
      table.setHLOCCols(0, 1000, -20, 20);
      table.setCol(4, 500000, 2500000);


   }

   //
   // Gets the timestamps of the simulated time series.
   //
   // @return The timestamps of the simulated time series.
   //
   public Date[] getTimeStamps() { return timeStamps; }

   //
   // Gets the high values of the financial series.
   //
   // @return The high values of the financial series.
   //
   public double[] getHighData() { return table.getCol(0); }

   //
   // Gets the low values of the financial series.
   //
   // @return The low values of the financial series.
   //
   public double[] getLowData() { return table.getCol(1); }

   //
   // Gets the open values of the financial series.
   //
   // @return The open values of the financial series.
   //
   public double[] getOpenData() { return table.getCol(2); }

   //
   // Gets the close values of the financial series.
   //
   // @return The close values of the financial series.
   //
   public double[] getCloseData() { return table.getCol(3); }

   //
   // Gets the volume values of the financial series.
   //
   // @return The volume values of the financial series.
   //
   public double[] getVolData() { return table.getCol(4); }

   //
   // Align a timestamp to trading hours, weekdays and weekends.
   //
   private long alignToTradingTime(long timeStamp) {
      // Trading hours run from 34200 s to 57600 s into the day. After hours the time jumps to the
      // next day's 34200 s: 86400 + 34200 = 120600.
      long timeOfDay = timeStamp % 86400;

      // Before the start hour, move to the start hour of the same day
      if (timeOfDay < 34200)
          timeStamp += 34200 - timeOfDay;
      // After the end hour, move to the start hour of the next day
      else if (timeOfDay > 57600)
          timeStamp += 120600 - timeOfDay;

      // Day 0 is treated as Sunday and day 6 as Saturday, so both move forward to Monday at the
      // same time of day.
      int weekDay = Chart.getChartWeekDay(timeStamp);
      if (weekDay == 0)
          timeStamp += 86400;
      else if (weekDay == 6)
          timeStamp += 2 * 86400;
      return timeStamp;
   }

}
