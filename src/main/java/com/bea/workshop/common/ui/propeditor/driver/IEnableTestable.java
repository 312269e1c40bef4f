package com.bea.workshop.common.ui.propeditor.driver;

/**
 * Entity that be enabled or disabled by an external entity
 * 
 * TODO remove
 * @exclude
 */
public interface IEnableTestable
{
    /**
     * Metadata implementations combine their own flag with their parent's.
     */
    boolean isEnabled();
}
