package com.cymero.scannerEngine.utils;
public class Constant { public static int k, n1, n2, n3, thresholdForRansac, numberPoint; }
