package com.selbeto.crm.web.modules.documents.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Reads a multipart request: form fields as text, and files saved to disk
 */
public class HttpMultiPartParser {

  private boolean usePathParam = false;
  private boolean useUniqueName = false;
  private boolean useDateForFolder = false;
  private int extensionId = -1;

  public void setUsePathParam(boolean tmp) {
    this.usePathParam = tmp;
  }

  public void setUseUniqueName(boolean tmp) {
    this.useUniqueName = tmp;
  }

  public void setUseDateForFolder(boolean tmp) {
    this.useDateForFolder = tmp;
  }

  public void setExtensionId(int tmp) {
    this.extensionId = tmp;
  }

  /**
   * Saves each file under path, in a folder named for today when useDateForFolder, and under a new
   * name that ends with the extension id when useUniqueName
   *
   * @return field name to its String value, or to the FileInfo of a file
   */
  public HashMap parseData(HttpServletRequest request, String path) throws Exception {
    HashMap<String, Object> parts = new HashMap<String, Object>();
    File folder = new File(path + (useDateForFolder ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : ""));
    List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
    for (FileItem item : items) {
      if (item.isFormField()) {
        parts.put(item.getFieldName(), item.getString("UTF-8"));
      } else if (item.getName() != null && item.getName().length() > 0) {
        folder.mkdirs();
        String clientFileName = FilenameUtils.getName(item.getName());
        File file = useUniqueName ?
            Files.createTempFile(folder.toPath(), "", "." + extensionId).toFile() : new File(folder, clientFileName);
        InputStream in = item.getInputStream();
        try {
          Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
          in.close();
        }
        parts.put(item.getFieldName(), new FileInfo(item.getFieldName(), clientFileName, file, item.getSize()));
        item.delete();
      }
    }
    return parts;
  }
}
