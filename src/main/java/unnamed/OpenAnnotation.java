/*
 * Value object that compares id, start and the parameter map by value. hashCode is (id·31 +
 * parameter hash)·31 + start; for example, id 1, an empty map (hash 0) and start 2 give 963. A
 * null parameter makes equals and hashCode throw NullPointerException. The constructor takes start
 * before parameter.
 */
package unnamed;

import java.util.Map;

public final class OpenAnnotation {
   public final int id;
   public final Map parameter;
   public final int start;

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof OpenAnnotation) {
            OpenAnnotation annotation = (OpenAnnotation)other;
            if (this.id != annotation.id || !this.parameter.equals(annotation.parameter) || this.start != annotation.start) {
               return false;
            }

            return true;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.start) + (this.parameter.hashCode() + Integer.hashCode(this.id) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "OpenAnnotation(id=" + this.id + ", parameter=" + this.parameter + ", start=" + this.start + ')';
   }

   public OpenAnnotation(int id, int start, Map parameter) {
      this.id = id;
      this.parameter = parameter;
      this.start = start;
   }
}
