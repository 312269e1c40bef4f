package com.bea.workshop.common.ui.propeditor.view;

/**
 * This data type represents the metadata for a node
 */
public class LevelElement
{
   private int _level;
   private int _relativeNumber;
   private int _totalNumber;
   private String _name;

   public LevelElement(int level, String name)
   {
      // Relative and total numbers both default to 1, which makes the element its parent's only
      // child.
      this(level, name, 1, 1);
   }

   /**
    * Values are stored as given, without any range or null checks.
    */
   public LevelElement(int level, String name, int relativeNumber, int totalNumber)
   {
      _level = level;
      _name = name;
      _relativeNumber = relativeNumber;
      _totalNumber = totalNumber;
   }

   public int getLevel()
   {
      return _level;
   }

   public String getName()
   {
      return _name;
   }

   /**
    * The position this element should appear in in the sibling list.
    */
   public int getRelativeNumber()
   {
      return _relativeNumber;
   }

   /**
    * The total number of siblings this element has.
    */
   public int getTotalNumber()
   {
      return _totalNumber;
   }

   public void setLevel(int level)
   {
      _level = level;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public void setRelativeNumber(int relativeNumber)
   {
      _relativeNumber = relativeNumber;
   }

   public void setTotalNumber(int totalNumber)
   {
      _totalNumber = totalNumber;
   }

   @Override
   public String toString()
   {
      // For example, level 2, name "x", position 1 of 3 prints as "{2, x, 1, 3}".
      return "{" + getLevel() + ", " + getName() + ", " + getRelativeNumber() + ", " + getTotalNumber() + "}";
   }

}
