/*
 * Rebuilds a WakeLockEvent from a Parcel written as a sequence of tagged fields. createFromParcel
 * reads the object header to learn where the object ends, then reads one field header at a time,
 * dispatches on its id and lets the shared CommonUtils readers consume the value; unknown ids are
 * skipped. The collected values then go to the WakeLockEvent constructor.
 */
package app.wakelock;

import android.os.Parcel;
import android.os.Parcelable;

import app.report.CommonUtils;

import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

public final class WakeLockEventCreator implements Parcelable.Creator {
   public final Object createFromParcel(Parcel parcel) {
      // The returned value is the parcel position where this object's data ends.
      int end = CommonUtils.readObjectHeader(parcel);
      // Each field keeps this default when its id does not appear, so a parcel missing fields
      // still builds an event.
      long timeMillis = 0L;
      long duration = 0L;
      long timeout = 0L;
      String tag = null;
      ArrayList<String> nameList = null;
      String lockName = null;
      String hostName = null;
      String secondaryName = null;
      String extraTag = null;
      int version = 0;
      int eventKey = 0;
      int eventType = 0;
      int state = 0;
      float level = 0.0F;
      boolean flag = false;

      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // The low 16 bits of the header are the field id; the whole header is passed on to each
         // reader.
         switch(65535 & header) {
         case 1:
            version = CommonUtils.readInt(parcel, header);
            break;
         case 2:
            timeMillis = CommonUtils.readLong(parcel, header);
            break;
         case 4:
            tag = CommonUtils.readStringField(parcel, header);
            break;
         case 5:
            eventType = CommonUtils.readInt(parcel, header);
            break;
         case 6:
            nameList = CommonUtils.readStringArrayList(parcel, header);
            break;
         case 8:
            duration = CommonUtils.readLong(parcel, header);
            break;
         case 10:
            hostName = CommonUtils.readStringField(parcel, header);
            break;
         case 11:
            eventKey = CommonUtils.readInt(parcel, header);
            break;
         case 12:
            lockName = CommonUtils.readStringField(parcel, header);
            break;
         case 13:
            secondaryName = CommonUtils.readStringField(parcel, header);
            break;
         case 14:
            state = CommonUtils.readInt(parcel, header);
            break;
         case 15:
            level = CommonUtils.readFloat(parcel, header);
            break;
         case 16:
            timeout = CommonUtils.readLong(parcel, header);
            break;
         case 17:
            extraTag = CommonUtils.readStringField(parcel, header);
            break;
         case 18:
            flag = CommonUtils.readBoolean(parcel, header);
            break;
         // Ids with no case, such as 3, 7 and 9, are skipped so reading still advances toward end.
         default:
            CommonUtils.skipUnknownField(parcel, header);
         }
      }

      // Runs once all fields are read, given the end position from the object header.
      CommonUtils.enforceEndPosition(parcel, end);
      // Arguments follow the constructor's order rather than the id order, e.g. eventKey (id 11)
      // is the third argument and tag (id 4) the fourth.
      return new WakeLockEvent(version, timeMillis, eventKey, tag, eventType, nameList, lockName, duration, state, hostName, secondaryName, level, timeout, extraTag, flag);
   }

   /**
    * Typed array used when the Parcel reads an array of these events.
    */
   public final Object[] newArray(int size) {
      return new WakeLockEvent[size];
   }
}
