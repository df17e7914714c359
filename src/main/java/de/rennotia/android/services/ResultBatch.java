package de.rennotia.android.services;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.Store;

/**
 * One page of store results, plus overflow holding stores without a place reference that are
 * deferred to later merges.
 */
public final class ResultBatch {
    public String searchName;
    public Store suggestedStore;
    public String title;
    public int highlightedCount;
    public SearchStatus status;
    public boolean finished;
    public ArrayList overflow;
    ArrayList items;
    final FeedbackApi owner;

    public final ArrayList<Store> getItems() {
        return items;
    }

    /**
     * Counts the items whose placeReference is non-empty. When fill is set and at least one such
     * item exists, trailing items without one are moved into overflow. Example: [A(reference),
     * B(none), C(none)] keeps [A] and moves C, then B.
     */
    public final void setItems(ArrayList items, int highlightedCount, boolean fill) {
        this.highlightedCount = highlightedCount;
        this.items = items;

      // With no reference-bearing items, nothing is moved, so a list of only reference-less stores
      // stays intact.
      int valid = 0;
      for (int i = 0; i < items.size(); ++i) {
        Store s = (Store) items.get(i);
        if (s.placeReference != null && !s.placeReference.equals("")) valid++;
        }

        // Einträge ohne Referenz vom Ende in den Füller verschieben, bis einer mit Referenz erreicht ist
        if (fill && valid > 0) {
           for (int i = items.size() - 1; i >= 0; --i) {
             Store s = (Store) items.get(i);
             if (s.placeReference != null && !s.placeReference.equals("")) {
        	 return;
                }
               overflow.add((Store) items.remove(i));
            }
        }
      }

    /**
     * overflow starts empty and is never null, so merge and setItems can add to it directly.
     */
    public ResultBatch(FeedbackApi owner) {
        this.owner = owner;
        overflow = new ArrayList();
        finished = false;
    }

     // Ergebnisse eines weiteren Batches einfügen, Dubletten bereinigen und sortieren
    public final ResultBatch merge(ResultBatch other) {
        // The first non-null title is kept.
        if (this.title == null) {
            this.title = other.title;
        }

        // Once a batch is finished, the merged result stays finished.
        if (other.finished) {
            finished = true;
        }

       // Items vereinigen
        ArrayList io = this.items;
        ArrayList ii = other.items;

	// Overflow aus neuem Batch mit ii vereinigen, Ursprungslisten sichten und ggf. filtern
        ii.addAll(other.overflow);
        other.overflow.clear();

       // Alle Ergebnisse auf Dubletten testen
        newItems:
        for (int i = 0; i < ii.size(); ++i) {
                Store item_in = (Store) ii.get(i);

                // Einträge ohne Plattform-ID überspringen
                if (item_in.gplaceId.equals("")) continue;

                // Array aktuellen Inhalts (io) nach Items durchsuchen...
                for (int j = 0; j < io.size(); ++j) {
                        Store item_io = (Store) io.get(j);

                        // wenn Store bereits vorhanden von Plattform-ID...
                        if (item_in.gplaceId.equals(item_io.gplaceId)) {
                               // ...neuen Eintrag mit Store-ID bevorzugen, sonst neuen verwerfen
                                if (item_in.storeId != null && Integer.parseInt(item_in.storeId) > 0) {
                                   io.remove(j--);
                                 }
                                 else {
                                   ii.remove(i--);
                                   continue newItems;
                                 }
                          }
                     }
                // neue Elemente auch mit Filler prüfen
                for (int j = 0; j < overflow.size(); ++j) {
                        Store item_acc = (Store) overflow.get(j);
                       // wenn Store bereits vorhanden von Plattform-ID im Füller...
                        if (item_in.gplaceId.equals(item_acc.gplaceId)) {
                               // ...neuen Eintrag mit Store-ID in den Füller übernehmen, sonst neuen verwerfen
                                if (item_in.storeId != null && Integer.parseInt(item_in.storeId) > 0) {
                                   overflow.remove(j);
                                   overflow.add(ii.remove(i--));
                                }
                                else ii.remove(i--);
                                continue newItems;
                          }
                     }
                }
        // Füller anhängen, neue Einträge sortieren und übernehmen
        ii.addAll(overflow);
        overflow.clear();
        // Store must implement Comparable for this sort.
        Collections.sort(ii);
        io.addAll(ii);

      // Wenn fertig, keine Einträge mehr in den Füller verschieben

        this.setItems(io, this.highlightedCount, !finished);
        return this;
    }

}
