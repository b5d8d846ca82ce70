package com.cyvazo.qsd.bean;

public class FundInfo {

}
