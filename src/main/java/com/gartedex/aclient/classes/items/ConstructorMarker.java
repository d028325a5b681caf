package com.gartedex.aclient.classes.items;

// Marker parameter type for ItemRecord's package-level constructor
class ConstructorMarker {}
