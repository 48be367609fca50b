/*
 * Turns an object graph into a single line of text for logs, through a recursive private dump that
 * carries a DumpContext of objects already expanded, compared by identity. Values are matched in
 * order: null, boxed numbers and booleans, characters, text, dates and calendars, then classes
 * whose name contains "Log". Only arrays, collections, maps, enums and other objects reach the
 * visited check and are recorded. A repeat visit prints "...", which ends cycles. Other objects
 * list their non-static fields level by level up the class chain, stopping before Object.
 */
package org.xx.armory.commons;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 对象转储（用于写日志或输出观察调试）。
 */
public final class ObjectDumper
{
    /**
     * 禁止实例化。
     */
    private ObjectDumper()
    {
        // The private access already keeps outside code from creating instances; this also fails
        // if assertions are enabled.
        assert false;
    }

    /**
     * 转储。
     *
     * @param obj 要转储的对象。
     *
     * @return 转储的内容。
     */
    public static String dump(Object obj)
    {
        // Each public call gets a fresh context, so separate calls share no visited objects.
        DumpContext ctx=new DumpContext();

        return dump(ctx,obj);
    }

    private static String dump(DumpContext ctx,Object obj)
    {
        if(obj==null)
        {
            return "null";
        }

        Class<?> clazz=obj.getClass();

        if(clazz.isPrimitive())
        {
            return String.valueOf(obj);
        }

        if(clazz==Integer.class || clazz==Float.class || clazz==Double.class || clazz==Byte.class ||
           clazz==Long.class || clazz==BigDecimal.class || clazz==Short.class || clazz==Boolean.class ||
           clazz==Void.class)
        {
            return String.valueOf(obj);
        }
        else if(clazz==Character.class)
        {
            // A Character prints in single quotes, for example 'x'.
            return "'"+obj+"'";
        }
        else if(CharSequence.class.isAssignableFrom(clazz))
        {
            // Any CharSequence prints in double quotes with no escaping, for example "ab".
            return "\""+obj+"\"";
        }
        else if(Date.class.isAssignableFrom(clazz))
        {
            return "Date"+"\""+Date.class.cast(obj)+"\"";
        }
        else if(Calendar.class.isAssignableFrom(clazz))
        {
            return "Calendar"+"\""+Calendar.class.cast(obj).getTime()+"\"";
        }
        else if(clazz.getName().contains("Log"))
        {
            return clazz.getName();
        }

        // Leaf values are handled above, so they may repeat freely. From here on, a second
        // reference to the same instance also prints "...", even without a cycle, because the set
        // is never cleared during one call.
        if(ctx.contains(obj))
        {
            return "...";
        }

        // The object is marked before its parts are dumped, so a reference back to it stops at
        // "...".
        ctx.add(obj);

        if(clazz.isArray())
        {
            Class<?> componentType=clazz.getComponentType();
            StringBuilder sb=new StringBuilder();
            int length=Array.getLength(obj);

            // For example, new int[]{1,2} gives int(size=2)[1,2].
            sb.append(getTypeName(componentType))
              .append("(size=").append(length).append(")[");

            for(int i=0;i<length;i++)
            {
                if(i > 0)
                {
                    sb.append(",");
                }

                // Primitive elements are appended as the boxed values from Array.get. Other
                // elements are dumped recursively.
                if(componentType.isPrimitive())
                {
                    sb.append(Array.get(obj,i));
                }
                else
                {
                    sb.append(dump(ctx,Array.get(obj,i)));
                }
            }

            sb.append("]");

            return sb.toString();
        }

        if(Collection.class.isAssignableFrom(clazz))
        {
            @SuppressWarnings("rawtypes")
            Collection coll=Collection.class.cast(obj);
            StringBuilder sb=new StringBuilder();
            int size=coll.size();

            // Collections show no type name. For example, a list of "a" and "b" gives
            // (size=2)["a","b"].
            sb.append("(size=").append(size).append(")[");

            boolean first=true;

            for(Object item : coll)
            {
                if(!first)
                {
                    sb.append(",");
                }

                sb.append(dump(ctx,item));

                first=false;
            }

            sb.append("]");

            return sb.toString();
        }

        if(Map.class.isAssignableFrom(clazz))
        {
            StringBuilder sb=new StringBuilder();
            Map<?,?> map=(Map<?,?>)obj;

            sb.append(getTypeName(clazz)).append("{");

            boolean first=true;

            for(Map.Entry<?,?> entry : map.entrySet())
            {
                if(!first)
                {
                    sb.append(",");
                }

                // Keys are appended through their toString and are not dumped. Only values go
                // through dump.
                sb.append(entry.getKey());
                sb.append(":");

                try
                {
                    sb.append(dump(ctx,entry.getValue()));
                }
                catch(Exception e)
                {
                    // A failure while dumping one value is printed as <exception>, and the loop
                    // goes on with the next entry.
                    sb.append("<")
                      .append(e)
                      .append(">");
                }

                first=false;
            }

            sb.append("}");

            return sb.toString();
        }

        if(clazz.isEnum())
        {
            return obj.toString();
        }

        StringBuilder sb=new StringBuilder();

        sb.append(getTypeName(clazz));

        // Each class level gets its own braces under the runtime type name. For example, B extends
        // A gives B{b:1}{a:2}.
        do
        {
            sb.append("{");

            Field[] fields=clazz.getDeclaredFields();

            // This lets field.get read private fields below.
            AccessibleObject.setAccessible(fields,true);

            boolean first=true;

            for(Field field : fields)
            {
                int modifiers=field.getModifiers();

                if(!Modifier.isStatic(modifiers))
                {
                    if(!first)
                    {
                        sb.append(",");
                    }

                    // Public fields are marked with a leading "+".
                    if(Modifier.isPublic(modifiers))
                    {
                        sb.append("+");
                    }

                    sb.append(field.getName());
                    sb.append(":");

                    try
                    {
                        sb.append(dump(ctx,field.get(obj)));
                    }
                    catch(Exception e)
                    {
                        sb.append("<")
                          .append(e)
                          .append(">");
                    }

                    first=false;
                }
            }

            sb.append("}");

            // Moves up the chain. The loop ends at Object or at null.
            clazz=clazz.getSuperclass();
        }
        while(clazz!=null && clazz!=Object.class);

        return sb.toString();
    }

    private static String getTypeName(Class<?> clazz)
    {
        assert clazz!=null;

        if(clazz==String.class)
        {
            return "String";
        }
        else if(clazz==BigDecimal.class)
        {
            return "decimal";
        }

        String className=clazz.getSimpleName();

        // Anonymous classes have an empty simple name. The text after the last '.' or '$' is used
        // instead, so com.x.Foo$1 gives "1".
        if(className.isEmpty())
        {
            String name=clazz.getName();
            int lastDot=name.lastIndexOf('.');
            int lastDollar=name.lastIndexOf('$');

            if(lastDot==-1 && lastDollar==-1)
            {
                return name;
            }

            int cut=lastDot > lastDollar ? lastDot : lastDollar;

            return name.substring(cut + 1);
        }

        return className;
    }

    /**
     * 转储时的上下文信息。
     */
    private static final class DumpContext
    {
        /**
         * 已经访问过的对象。
         */
        private final Set<Object> visited;

        /**
         * 构造方法。
         */
        public DumpContext()
        {
            // Identity comparison keeps distinct but equal objects separate, and it avoids calling
            // equals or hashCode on the objects being dumped.
            this.visited=Collections.newSetFromMap(new IdentityHashMap<>());
        }

        /**
         * 加入一个已经访问过的对象。
         *
         * @param obj 对象。
         */
        public void add(Object obj)
        {
            // Null is never recorded, and contains returns false for null.
            if(obj!=null)
            {
                this.visited.add(obj);
            }
        }

        /**
         * 判断是否已经访问过某对象。
         */
        public boolean contains(Object obj)
        {
            return obj!=null && this.visited.contains(obj);
        }
    }
}
