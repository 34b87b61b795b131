package org.prirerel.mapyourtown;

/** The level of the address search: which table PlaceSearch.searchPlaces reads. */
enum SearchLevel {
    City, Street, House
}
