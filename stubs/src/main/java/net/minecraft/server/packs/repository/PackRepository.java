// Stand-in for Minecraft's PackRepository (not the real game): the packs found by its sources, and the selected ones.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources.addAll(List.of(sources));
    }

    /** NeoForge: one more source (what AddPackFindersEvent collects). */
    public void addPackFinder(RepositorySource source) {
        sources.add(source);
    }

    /** Asks every source again; the packs their sources add by default are selected (required ones included). */
    public void reload() {
        available.clear();
        sources.forEach(source -> source.loadPacks(pack -> available.put(pack.getId(), pack)));
        // The old selection is dropped, unlike the game, whose reload keeps earlier selected packs
        // that are still available.
        selected.clear();
        available.values().stream().filter(p -> p.isRequired() || p.getPackSource().shouldAddAutomatically())
                .forEach(selected::add);
    }

    public Collection<Pack> getAvailablePacks() {
        return available.values();
    }

    public Collection<Pack> getSelectedPacks() {
        return selected;
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::getId).toList();
    }
}
