package RalriTia;

import java.util.EventObject;

//
//The event object for the viewPortChanged event
//
public class ViewPortChangedEvent extends EventObject {
   //
   //Whether the viewport change has caused the chart to need to be updated
   //
   private boolean chartUpdate;

   //
   //Whether the viewport change has caused the image map to need to be updated
   //
   private boolean imageMapUpdate;

   //
   //Constructor
   //
   ViewPortChangedEvent(ChartViewer source, boolean chartUpdate, boolean imageMapUpdate)
   {
       super(source);
       // The flags are set only in the constructor and are never changed afterward.
       this.chartUpdate = chartUpdate;
       this.imageMapUpdate = imageMapUpdate;
   }

   //
   //Whether the viewport change has caused the chart to need to be updated.
   //
   public boolean needUpdateChart()
   {
       return chartUpdate;
   }

   //
   //Whether the viewport change has caused the image map to need to be updated.
   //
   public boolean needUpdateImageMap()
   {
       return imageMapUpdate;
   }

   //
   //Returns a string which identifies the event.
   //
   @Override
   public String toString()
   {
       // The text lists both update flags to show which parts the change affects.
       return "[RalriTia.ViewPortChangedEvent] needUpdateChart:" + chartUpdate
           + " needUpdateImageMap:" + imageMapUpdate;
   }
}
