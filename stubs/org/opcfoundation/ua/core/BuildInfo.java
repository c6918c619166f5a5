// Part of the stand-in for the OPC UA Java stack.
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Structure;

public class BuildInfo implements Structure {

  public static final ExpandedNodeId ID = new ExpandedNodeId(Identifiers.BuildInfo);
  public static final ExpandedNodeId BINARY = new ExpandedNodeId(new NodeId(0, 340));
  public static final ExpandedNodeId XML = new ExpandedNodeId(new NodeId(0, 339));

  private String productUri;
  private String manufacturerName;
  private String productName;
  private String softwareVersion;
  private String buildNumber;
  private DateTime buildDate;

  public BuildInfo() {
  }

  public BuildInfo(
      String productUri,
      String manufacturerName,
      String productName,
      String softwareVersion,
      String buildNumber,
      DateTime buildDate) {
    this.productUri = productUri;
    this.manufacturerName = manufacturerName;
    this.productName = productName;
    this.softwareVersion = softwareVersion;
    this.buildNumber = buildNumber;
    this.buildDate = buildDate;
  }

  public String getProductUri() {
    return productUri;
  }

  public void setProductUri(String productUri) {
    this.productUri = productUri;
  }

  public String getManufacturerName() {
    return manufacturerName;
  }

  public void setManufacturerName(String manufacturerName) {
    this.manufacturerName = manufacturerName;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public void setSoftwareVersion(String softwareVersion) {
    this.softwareVersion = softwareVersion;
  }

  public String getBuildNumber() {
    return buildNumber;
  }

  public void setBuildNumber(String buildNumber) {
    this.buildNumber = buildNumber;
  }

  public DateTime getBuildDate() {
    return buildDate;
  }

  public void setBuildDate(DateTime buildDate) {
    this.buildDate = buildDate;
  }

  @Override
  public ExpandedNodeId getTypeId() {
    return ID;
  }

  @Override
  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  @Override
  public BuildInfo clone() {
    BuildInfo result = new BuildInfo();
    result.productUri = productUri;
    result.manufacturerName = manufacturerName;
    result.productName = productName;
    result.softwareVersion = softwareVersion;
    result.buildNumber = buildNumber;
    result.buildDate = buildDate;
    return result;
  }
}
