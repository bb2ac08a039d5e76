package com.selbeto.crm.web.modules.documents.utils;

import java.io.File;

/**
 * A file uploaded in a multipart request, as saved by HttpMultiPartParser
 */
public class FileInfo {

  private String name = null;
  private String clientFileName = null;
  private File file = null;
  private long size = 0;

  public FileInfo(String name, String clientFileName, File file, long size) {
    this.name = name;
    this.clientFileName = clientFileName;
    this.file = file;
    this.size = size;
  }

  /**
   * @return the name of the form field
   */
  public String getName() {
    return name;
  }

  public String getClientFileName() {
    return clientFileName;
  }

  /**
   * @return where the file was saved
   */
  public File getFile() {
    return file;
  }

  public long getSize() {
    return size;
  }
}
