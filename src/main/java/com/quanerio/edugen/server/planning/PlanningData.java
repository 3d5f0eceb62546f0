/*
 * Declares the contract for planning data that can write itself to and restore itself from Java
 * object streams.
 */
package com.quanerio.edugen.server.planning;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class PlanningData 
{
   public abstract void save(ObjectOutputStream oos) throws IOException;
   public abstract boolean load(ObjectInputStream ois) 
       throws ClassNotFoundException,
              IOException;
}
