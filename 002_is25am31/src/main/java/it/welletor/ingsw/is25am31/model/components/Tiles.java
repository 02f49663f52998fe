/*
 * Loads the component tiles from the bundled components.json and moves them between three lists as
 * players play. A face-down pool is drawn from at random, a used list holds tiles in a player's
 * hands, and a face-up list holds tiles that were put back. A tile only reaches the face-up list
 * through putDownComponent, which takes it out of the used list. The methods that change the lists
 * are synchronized on the instance, so two threads cannot draw the same tile.
 */
package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Tiles{

    private final List<Component> allComponents;
    private final List<Component> faceDownComponents;
    private final List<Component> usedComponents;
    private final List<Component> faceUpComponents;

    public Tiles(int level){
        ObjectMapper objectMapper = new ObjectMapper();

        InputStream componentsInputStream = getClass().getClassLoader().getResourceAsStream("components.json");
        try {
            allComponents = objectMapper.readValue(componentsInputStream, new TypeReference<>() {});

        }catch  (IOException e) {
            // An IOException while parsing is rethrown unchecked, so the constructor never
            // finishes with allComponents unassigned.
            throw new RuntimeException(e);
        }
        usedComponents = new ArrayList<>();
        faceUpComponents = new ArrayList<>();

        // At level 1 each AlienLifeSupport tile in the face-down pool is swapped for a copy named
        // Component, with the same id, connectors and orientation. allComponents keeps the
        // originals, so getComponent still returns the AlienLifeSupport version.
        if (level == 1) {
            faceDownComponents = new ArrayList<>();
            for(Component c : allComponents) {
                if(c.getName().equals("AlienLifeSupport")) {
                    faceDownComponents.add(new Component(c.id, "Component", c.connector, c.orientation));
                } else {
                    faceDownComponents.add(c);
                }
            }
        }else {
            faceDownComponents = new ArrayList<>(allComponents);
        }
    }

    public synchronized Component getComponent(int id){
        for(Component component: allComponents){
            if(component.getId() == id){
                return component;
            }
        }
        return null;
    }

    public synchronized Component getFaceDownComponent(){
        if(faceDownComponents.isEmpty())
            throw new RuntimeException("No face down components left");
        // Math.random() lies in [0,1), so the index spans 0..size-1; with 5 tiles, 0.99 gives
        // index 4.
        int randomIndex = (int)(Math.random() * faceDownComponents.size());

        usedComponents.add(faceDownComponents.get(randomIndex));
        return faceDownComponents.remove(randomIndex);
    }

    public synchronized void getFaceUpComponent(Component component){
        for(Component c : faceUpComponents){
            if(c.getId() == component.getId()){
                usedComponents.add(c);
                faceUpComponents.remove(c);
                return;
            }
        }
        throw new RuntimeException("Selected component has already been taken by another player");
    }

    public synchronized void putDownComponent(Component component){
        for(Component c : usedComponents){
            if(c.getId() == component.getId()){
                usedComponents.remove(c);
                faceUpComponents.add(c);
                return;
            }
        }
    }

    public synchronized List<Component> getFaceUpComponentsList(){
        // Returns a copy so callers can iterate it while another thread changes the face-up list.
        return new ArrayList<>(faceUpComponents);
    }

}
