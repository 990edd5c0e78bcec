/*
 * Reusable holder for a SQL string and its bound arguments. obtain takes a statement from a static
 * pool keyed by capacity, or creates one. The bind calls record a type code and a value for each
 * 1-based index, bindTo replays them onto another BindingTarget, and release puts the statement
 * back into the pool. Both obtain and release lock the pool. close does nothing, so release is the
 * only way back into the pool.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements BindableQuery, BindingTarget {
   /**
    * Keyed by capacity; putting a second statement with the same capacity replaces the first one
    * in the map.
    */
   public static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();
   public final int[] types;
   public final long[] longValues;
   public final double[] doubleValues;
   public final String[] stringValues;
   public final byte[][] blobValues;
   public volatile String sql;
   public int bindCount;
   public final int capacity;

   public PooledStatement(int capacity) {
      this.capacity = capacity;
      // Arrays get one extra slot because argument indices run from 1 to bindCount, which leaves
      // index 0 unused.
      int size = capacity + 1;
      this.types = new int[size];
      this.longValues = new long[size];
      this.doubleValues = new double[size];
      this.stringValues = new String[size];
      this.blobValues = new byte[size][];
   }

   public static PooledStatement obtain(String query, int bindCount) {
      TreeMap<Integer, PooledStatement> pool = PooledStatement.pool;
      synchronized (pool) {
         // Reuse the smallest pooled statement that can hold bindCount arguments.
         Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(bindCount);
         // Example: with capacities 3 and 8 pooled, a request for 5 removes and reuses the 8. If
         // no pooled capacity is at least 5, a new statement of capacity 5 is built outside the
         // lock.
         if (entry != null) {
            pool.remove(entry.getKey());
            PooledStatement statement = entry.getValue();
            statement.init(query, bindCount);
            return statement;
         }
      }

      PooledStatement statement = new PooledStatement(bindCount);
      statement.init(query, bindCount);
      return statement;
   }

   // Once the pool holds more than 15 entries, drops the largest ones until 10 remain.
   public static void trimPool() {
      TreeMap<Integer, PooledStatement> pool = PooledStatement.pool;
      // Example: with 16 entries, the 6 largest keys are removed, leaving 10. release calls this
      // while holding the pool lock.
      if (pool.size() > 15) {
         Iterator<Integer> iterator = pool.descendingKeySet().iterator();

         for(int size = pool.size(); size > 10; --size) {
            iterator.next();
            iterator.remove();
         }
      }

   }

   @Override
   public String getSql() {
      return this.sql;
   }

   @Override
   public void bindBlob(int index, byte[] value) {
      this.types[index] = 5;
      this.blobValues[index] = value;
   }

   @Override
   public void bindDouble(int index, double value) {
      this.types[index] = 3;
      this.doubleValues[index] = value;
   }

   @Override
   public void bindLong(int index, long value) {
      this.types[index] = 2;
      this.longValues[index] = value;
   }

   @Override
   public void bindNull(int index) {
      this.types[index] = 1;
   }

   @Override
   public void bindString(int index, String value) {
      this.types[index] = 4;
      this.stringValues[index] = value;
   }

   @Override
   public void close() {
   }

   @Override
   public void bindTo(BindingTarget statement) {
      // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; code 0, for an index never
      // bound, is skipped.
      for(int item = 1; item <= this.bindCount; ++item) {
         int type = this.types[item];
         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  if (type != 4) {
                     if (type == 5) {
                        statement.bindBlob(item, this.blobValues[item]);
                     }
                  } else {
                     statement.bindString(item, this.stringValues[item]);
                  }
               } else {
                  statement.bindDouble(item, this.doubleValues[item]);
               }
            } else {
               statement.bindLong(item, this.longValues[item]);
            }
         } else {
            statement.bindNull(item);
         }
      }

   }

   /**
    * Only sql and bindCount are set here and types keep their old codes, so after reuse an index
    * that is not bound again replays its previous type and value in bindTo.
    */
   public void init(String query, int bindCount) {
      this.sql = query;
      this.bindCount = bindCount;
   }

   public void release() {
      TreeMap<Integer, PooledStatement> pool = PooledStatement.pool;
      synchronized (pool) {
         pool.put(this.capacity, this);
         trimPool();
      }
   }
}
