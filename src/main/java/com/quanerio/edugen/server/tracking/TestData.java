/*
 * Holds one done flag and stores it as a single int, 1 for true and -1 for false, both through
 * Java serialization and through the write/read pair used with DataOutputStream and
 * DataInputStream.
 */
package com.quanerio.edugen.server.tracking;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TestData implements Serializable, Cloneable {
  boolean done = false;

  public synchronized Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError();
    }

  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeInt(done ? 1 : -1);
  }

  private void readObject(ObjectInputStream s) throws IOException,
      ClassNotFoundException {
    int a = s.readInt();
    // Any value other than 1, including 0, reads back as false.
    done = a == 1 ? true : false;
  }

  void write(DataOutputStream s) throws IOException {
    s.writeInt(done ? 1 : -1);
  }

  void read(DataInputStream s) throws IOException {
    int a = s.readInt();
    done = a == 1 ? true : false;
  }

}
