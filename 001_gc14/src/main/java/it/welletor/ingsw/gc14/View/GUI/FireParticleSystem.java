/*
 * Draws a capped swarm of drifting embers, sparks and smoke puffs on a transparent pane that the
 * caller lays over a scene. start() installs an AnimationTimer that throttles itself to about 30
 * frames per second and calls tick. On the first frame with a non-zero scene size, tick pre-ages a
 * full batch so the screen does not start empty. After that it spawns one or two particles every
 * 100 ms while under the cap, advances each particle three physics steps, and then either removes
 * it or refreshes its circles. Each particle owns its JavaFX shapes and is born in one of the four
 * corners, aimed across the screen.
 */
package it.welletor.ingsw.gc14.View.GUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javafx.animation.AnimationTimer;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Particelle di fuoco nelle angolature dello schermo. Il loop gira a circa
 * 30 frame al secondo e ad ogni frame applica un numero fisso di passi di
 * fisica prima di aggiornare la grafica.
 */
public class FireParticleSystem {

    /**
     * Cap on live particles; the warm-up batch and every spawn burst stop at this count.
     */
    private static final int     MAX_PARTICLES     = 30;
    /**
     * 100_000_000 ns is 100 ms between spawn bursts.
     */
    private static final long    SPAWN_INTERVAL_NS = 100_000_000L;
    /**
     * Integer division gives 33,333,333 ns, the smallest gap between two processed frames.
     */
    private static final long    FRAME_INTERVAL_NS = 1_000_000_000L / 30;
    /**
     * Physics steps per processed frame, so a particle moves three times its per-step velocity
     * each frame.
     */
    private static final int     STEPS_PER_FRAME   = 3;

    private final Pane            pane;
    private final Scene           scene;
    /**
     * Live particles; each one's circles are in the pane exactly while it is in this list.
     */
    private final List<Particle>  particles = new ArrayList<>();
    private final Random          rnd       = new Random();

    /**
     * Nanosecond timestamps from the timer's handle argument; both start at 0.
     */
    private long    lastSpawn  = 0;
    private long    lastFrame  = 0;
    /**
     * Flipped on the first tick that sees a laid-out scene, so the pre-aged batch is made once.
     */
    private boolean warmedUp   = false;

    public FireParticleSystem(Scene scene) {
        this.scene = scene;
        this.pane  = new Pane();
        // With pickOnBounds off as well, the overlay never captures clicks meant for the nodes
        // underneath.
        pane.setMouseTransparent(true);
        pane.setPickOnBounds(false);
    }

    public Pane getPane() { return pane; }

    public void start() {
        AnimationTimer timer = new AnimationTimer() {
            @Override
            public void handle(long now) {
                // Pulses closer than FRAME_INTERVAL_NS are skipped, so on a 60 Hz pulse tick runs
                // about every other frame.
                if (now - lastFrame < FRAME_INTERVAL_NS) return;
                lastFrame = now;
                tick(now);
            }
        };
        timer.start();
    }

    // ── Loop ──────────────────────────────────────────────────────────────────

    private void tick(long now) {
        double w = scene.getWidth();
        double h = scene.getHeight();
        // Before the scene is laid out, a zero dimension skips the whole tick, including warm-up.
        if (w == 0 || h == 0) return;

        if (!warmedUp) {
            warmedUp = true;
            for (int i = 0; i < MAX_PARTICLES; i++) {
                Particle p = spawnParticle(w, h);
                // Each warm-up particle is pre-advanced 100 to 899 steps, spreading the batch
                // along their paths; any that already left the screen or burned out are dropped,
                // so the list can start below the cap.
                int advance = rnd.nextInt(800) + 100;
                for (int f = 0; f < advance; f++) p.update();
                if (!p.isDead(w, h)) {
                    p.addTo(pane);
                    p.updateVisual(w, h);
                    particles.add(p);
                }
            }
        }

        // For example, with 29 live particles and count 2, the inner check stops after one spawn.
        if (now - lastSpawn > SPAWN_INTERVAL_NS
                && particles.size() < MAX_PARTICLES) {
            lastSpawn = now;
            int count = rnd.nextInt(2) + 1;
            for (int i = 0; i < count; i++) {
                if (particles.size() >= MAX_PARTICLES) break;
                Particle p = spawnParticle(w, h);
                // Particles added here are still updated and positioned by the loop below in the
                // same tick, since the iterator is created afterwards.
                p.addTo(pane);
                particles.add(p);
            }
        }

        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            for (int s = 0; s < STEPS_PER_FRAME; s++) p.update();
            if (p.isDead(w, h)) {
                p.removeFrom(pane);
                // Removal goes through the iterator because the list is being traversed.
                it.remove();
            } else {
                p.updateVisual(w, h);
            }
        }
    }

    private Particle spawnParticle(double w, double h) {
        // Corner 0 is bottom-left, 1 bottom-right, 2 top-left, 3 top-right (y grows downward),
        // within 12% of each side; for w=1000 and h=800, corner 1 gives x in (880,1000] and y in
        // (704,800].
        int    corner = rnd.nextInt(4);
        double margin = 0.12;
        double x, y;
        switch (corner) {
            case 0 -> { x = rnd.nextDouble() * w * margin;
                        y = h - rnd.nextDouble() * h * margin; }
            case 1 -> { x = w - rnd.nextDouble() * w * margin;
                        y = h - rnd.nextDouble() * h * margin; }
            case 2 -> { x = rnd.nextDouble() * w * margin;
                        y = rnd.nextDouble() * h * margin; }
            default -> { x = w - rnd.nextDouble() * w * margin;
                         y = rnd.nextDouble() * h * margin; }
        }
        return new Particle(x, y, w, h, corner, rnd);
    }

    // ── Particle ──────────────────────────────────────────────────────────────

    private static class Particle {

        double x, y, vx, vy, life, wobblePhase;
        final double  size, wobbleSpeed, wobbleAmp;
        final int     type;
        final Random  rnd;
        final Circle  core;
        final Circle  glow;   // null per type 1 e 2

        Particle(double x, double y, double w, double h,
                 int corner, Random rnd) {
            this.x      = x;
            this.y      = y;
            this.life   = 1.0;
            this.rnd    = rnd;
            this.type   = weightedType(rnd);

            // The aim point sits in the opposite quadrant: corner 0 aims at (0.75w, 0.25h), so
            // particles cross the screen diagonally.
            double targetX = (corner == 0 || corner == 2) ? w * 0.75 : w * 0.25;
            double targetY = (corner == 0 || corner == 1) ? h * 0.25 : h * 0.75;
            double baseAngle = Math.atan2(targetY - y, targetX - x);
            // Random spread around the aim, up to PI / 7 on either side.
            double angle     = baseAngle + (rnd.nextDouble() - 0.5) * (Math.PI / 3.5);

            double speed;
            // Type 0 is an ember with a glow 2.2 times its size, type 1 a fast small spark, and
            // type 2 a slow, large, fixed-brown smoke puff whose core radius is the full size.
            if (type == 0) {
                speed      = 0.5 + rnd.nextDouble() * 0.7;
                size       = rnd.nextDouble() * 3 + 2;
                glow       = new Circle(size * 2.2);
                core       = new Circle(size / 2);
            } else if (type == 1) {
                speed      = 1.5 + rnd.nextDouble() * 2.0;
                size       = rnd.nextDouble() * 1.5 + 0.5;
                glow       = null;
                core       = new Circle(size / 2);
            } else {
                speed      = 0.2 + rnd.nextDouble() * 0.35;
                size       = rnd.nextDouble() * 8 + 5;
                glow       = null;
                core       = new Circle(size);
                core.setFill(Color.color(0.55, 0.38, 0.22));
            }

            vx          = Math.cos(angle) * speed;
            vy          = Math.sin(angle) * speed;
            // Randomised phase, rate and strength keep particles from swaying in step.
            wobblePhase = rnd.nextDouble() * Math.PI * 2;
            wobbleSpeed = 0.025 + rnd.nextDouble() * 0.04;
            wobbleAmp   = 0.10  + rnd.nextDouble() * 0.40;
        }

        private static int weightedType(Random rnd) {
            double r = rnd.nextDouble();
            // Cut points give 55% type 0, 23% type 1 and 22% type 2.
            if (r < 0.55) return 0;
            if (r < 0.78) return 1;
            return 2;
        }

        void addTo(Pane pane) {
            // The glow is added first so the core draws on top of it.
            if (glow != null) pane.getChildren().add(glow);
            pane.getChildren().add(core);
        }

        void removeFrom(Pane pane) {
            pane.getChildren().remove(core);
            if (glow != null) pane.getChildren().remove(glow);
        }

        // ── Fisica ────────────────────────────────────────────────────────────

        void update() {
            wobblePhase += wobbleSpeed;
            // The sway is added to velocity rather than position, so headings curve gradually, and
            // horizontally more strongly (0.05) than vertically (0.02).
            vx += Math.sin(wobblePhase) * wobbleAmp * 0.05;
            vy += Math.cos(wobblePhase) * wobbleAmp * 0.02;
            x  += vx;
            y  += vy;
            // Only sparks burn out, losing 0.008 to 0.014 per step, which is about 72 to 125
            // steps, or roughly 24 to 42 frames.
            if (type == 1) life -= 0.008 + rnd.nextDouble() * 0.006;
        }

        boolean isDead(double w, double h) {
            // Padding of four times the size lets a particle leave the view fully before removal;
            // a size-13 smoke puff goes only once it is more than 52 px outside.
            double pad = size * 4;
            return x < -pad || x > w + pad
                    || y < -pad || y > h + pad
                    || (type == 1 && life <= 0);
        }

        // ── Rendering ─────────────────────────────────────────────────────────

        void updateVisual(double w, double h) {
            // Opacità: fade-in sui bordi
            double edge   = Math.min(w, h) * 0.05;
            // Opacity ramps from 0 at a border to 1 at 5% of the shorter side; with w=1000 and
            // h=800 the edge is 40, so x=10 gives 0.25, and negative values are clamped at the
            // next line.
            double fadeX  = Math.min(x / edge, Math.min((w - x) / edge, 1.0));
            double fadeY  = Math.min(y / edge, Math.min((h - y) / edge, 1.0));
            double posAlpha  = Math.max(0, Math.min(fadeX, fadeY));
            // Sparks fade over the last half of their life, so life 0.3 gives 0.6.
            double lifeAlpha = (type == 1) ? Math.min(life * 2.0, 1.0) : 1.0;
            double alpha     = posAlpha * lifeAlpha;

            // Each circle is centred on its own origin, so the translation places it at (x, y).
            core.setTranslateX(x);
            core.setTranslateY(y);

            if (type == 0) {
                // Colore più chiaro (verso il giallo) vicino al centro
                double dist    = Math.sqrt((x-w/2)*(x-w/2) + (y-h/2)*(y-h/2));
                // Hotness is 1 at the centre and 0 at 40% of the diagonal; with w=1000 and h=800,
                // maxDist is about 512, so dist 256 gives 0.5 and g 0.55, between orange (0.30)
                // and yellow (0.80).
                double maxDist = Math.sqrt(w*w + h*h) * 0.4;
                double hotness = Math.max(0, 1.0 - dist / maxDist);

                double g = 0.30 + hotness * 0.50;
                core.setFill(Color.color(1.0, g, 0.0));
                core.setOpacity(alpha * 0.88);

                glow.setTranslateX(x);
                glow.setTranslateY(y);
                glow.setFill(Color.color(1.0, g * 0.35, 0.0));
                glow.setOpacity(alpha * 0.10);

            } else if (type == 1) {
                // Full brightness holds until life drops to 0.4, then the colour slides from (1,
                // 1, 0.15) toward (1, 0.15, 0).
                double brightness = Math.min(life * 2.5, 1.0);
                core.setFill(Color.color(1.0,
                        brightness * 0.85 + 0.15,
                        brightness * 0.15));
                core.setOpacity(alpha);

            } else {
                core.setOpacity(alpha * 0.20);
            }
        }
    }
}
