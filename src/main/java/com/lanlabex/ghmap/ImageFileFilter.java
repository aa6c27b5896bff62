/*
 * A Swing file-chooser filter that shows every directory, and files only when their name ends in a
 * known image extension, matched without regard to case.
 */
package com.lanlabex.ghmap;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter{
    public boolean accept(File f)
	 {
	  if(f.isDirectory()) 
	  {
	   return true;
	  }
	  String s = "";
	  // The extension is the text after the last dot. "Map.JPG" gives "jpg" and is accepted.
	  // "README" and ".png" have no dot after the first character, so the extension stays empty
	  // and the file is rejected.
	  int  i = f.getName().lastIndexOf('.');
	  if(i>0)
	  {
	   s = f.getName().substring(i+1);
	  }
	  s = s.toLowerCase();
	  if(s != null)
	  {
	   if(s.equals("tif") || 
              s.equals("tiff") ||
              s.equals("gif") ||
              s.equals("jpeg") ||
              s.equals("jpg") ||
              s.equals("bmp") ||
              s.equals("png"))
	   {
	    return true;
	   }
	   else 
	   {
	    return false;
	   }
	  }
	  return false;
	 }

	 public String getDescription()
	 {
	  return "Just Images";
	 }
}
