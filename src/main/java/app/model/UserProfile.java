package app.model;

import com.google.firebase.firestore.Exclude;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import picklist.PickItem;

public final class UserProfile implements PickItem {
   /**
    * Fixed role code strings; the UserRoles getters are the only way outside code reads them.
    */
   private static final String SECURITY = "USUARIOS.TIPO-SEGURIDAD";
   private static final String CONDOMINO = "USUARIOS.TIPO-CONDOMINIO";
   private static final String ADMIN = "USUARIOS.TIPO-ADMIN";

   public static final UserRoles Companion = new UserRoles();
   private String email = "";
   private String id = "";
   private String name = "";
   private String picture = "";
   public final String getEmail() {
      return this.email;
   }

   public final String getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   public final String getPicture() {
      return this.picture;
   }

   private String role = "";
   private String type = "";

   public final String getRole() {
      return this.role;
   }

   public final String getType() {
      return this.type;
   }

   public final void setEmail(String email) {
      Intrinsics.checkNotNullParameter(email, "<set-?>");
      this.email = email;
   }

   public final void setId(String id) {
      Intrinsics.checkNotNullParameter(id, "<set-?>");
      this.id = id;
   }

   public final void setName(String name) {
      Intrinsics.checkNotNullParameter(name, "<set-?>");
      this.name = name;
   }

   public final void setPicture(String picture) {
      Intrinsics.checkNotNullParameter(picture, "<set-?>");
      this.picture = picture;
   }

   public final void setRole(String role) {
      Intrinsics.checkNotNullParameter(role, "<set-?>");
      this.role = role;
   }

   public final void setType(String type) {
      Intrinsics.checkNotNullParameter(type, "<set-?>");
      this.type = type;
   }

   public UserProfile() {
   }

   @Override
   @Exclude
   public String getCodeValue() {
      // Every profile returns the same empty code, so this value cannot tell two items apart.
      return "";
   }

   @Override
   @Exclude
   public String getDescValue() {
      String value;
      if (this.email == null || StringsKt.isBlank(this.email)) {
         value = "";
      } else {
         value = this.email;
      }

      return value;
   }

   @Override
   @Exclude
   public String getTitleValue() {
      String value;
      // Same rule as the description: a name of only spaces or tabs becomes "", otherwise the name
      // is returned as stored.
      if (this.name == null || StringsKt.isBlank(this.name)) {
         value = "";
      } else {
         value = this.name;
      }

      return value;
   }

   public static final class UserRoles {
      private UserRoles() {
      }

      public final String getSECURITY() {
         return UserProfile.SECURITY;
      }

      public final String getCONDOMINO() {
         return UserProfile.CONDOMINO;
      }

      public final String getADMIN() {
         return UserProfile.ADMIN;
      }
   }
}
