/*
 * Holds a fixed-size array of slots, all null at first, and a list of their free indices from 0 to
 * size-1 in order; the default size is 10.
 */
package com.brivofen.libcommon;

import java.util.LinkedList;

public class IFYObjectManager<T> {
   private T[] objects = null;
   private LinkedList<Integer> freeIndices = new LinkedList<>();

   public IFYObjectManager(){
      this(10);
   }

   public IFYObjectManager(int size){
      objects = (T[]) new Object[size];
      for(int i=0; i < size; i++){
         objects[i] = null;
         freeIndices.add(i);
      }
   }
}
