/*
 * Lets XStream store any TaskSchedule as the plain map from its toMap, and rebuild it by reading
 * the map back and passing it to TaskSchedule.fromMap.
 */
package t3.task;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

public class TaskScheduleConverter extends MapConverter {
   
   public TaskScheduleConverter(final Mapper mapper) {
      super(mapper);
   }

   @Override
   public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
      super.marshal(((TaskSchedule) source).toMap(), writer, context);
   }
   
   public TaskSchedule readSchedule(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
      final Map map = new HashMap();
      // MapConverter's populateMap fills the map from the XML entries; fromMap can still return
      // null for an unknown type.
      populateMap(reader, context, map);
      return TaskSchedule.fromMap(map);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public boolean canConvert(final Class type) {
      // Matches every subclass, so concrete schedules use this converter too.
      return TaskSchedule.class.isAssignableFrom(type);
   }

   @Override
   public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
      return readSchedule(reader, context);
   }
}
