package org.prirerel.mapyourtown;

/** How PlaceSearch.searchPlaces matches: the first rows, a typed word, or a first letter. */
enum SearchMode {
    First50, All, ByOneLetter
}
