/*
 * Stores one incident report on top of the shared Ticket2 fields: an incident type code with its
 * display name, a free-text description, a list of pictures and a comment count. The string fields
 * start empty, and their setters throw on null, so readers can treat them as non-null. The
 * pictures list is the exception: it starts null and its setter accepts null.
 */
package app.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class IncidentTicket extends Ticket2 {
   private String incident_type = "";
   private String incident_type_name = "";
   /**
    * No initializer and no null check in setPictures, so a caller must handle a null list as well
    * as an empty one.
    */
   private List<ImageItem> pictures;
   private String description = "";
   /**
    * Starts at 0; the setter takes any int, so negative values are not rejected here.
    */
   private int total_comments;

   public final String getIncident_type() {
      return this.incident_type;
   }

   public final void setIncident_type(String incident_type) {
      Intrinsics.checkNotNullParameter(incident_type, "<set-?>");
      this.incident_type = incident_type;
   }

   public final String getIncident_type_name() {
      return this.incident_type_name;
   }

   public final void setIncident_type_name(String incident_type_name) {
      Intrinsics.checkNotNullParameter(incident_type_name, "<set-?>");
      this.incident_type_name = incident_type_name;
   }

   public final List<ImageItem> getPictures() {
      return this.pictures;
   }

   public final void setPictures(List<ImageItem> pictures) {
      this.pictures = pictures;
   }

   public final String getDescription() {
      return this.description;
   }

   public final void setDescription(String description) {
      Intrinsics.checkNotNullParameter(description, "<set-?>");
      this.description = description;
   }

   public final int getTotal_comments() {
      return this.total_comments;
   }

   public final void setTotal_comments(int total_comments) {
      this.total_comments = total_comments;
   }
}
